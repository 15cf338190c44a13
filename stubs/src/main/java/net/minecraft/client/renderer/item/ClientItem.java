// Stand-in for the host game's class net.minecraft.client.renderer.item.ClientItem: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.item;

public record ClientItem(ItemModel model, Properties properties) {
    public record Properties(boolean handAnimationOnSwap, boolean oversizedInGui, float swapAnimationScale) {
        public static final Properties DEFAULT = new Properties(true, false, 1f);
    }
}
