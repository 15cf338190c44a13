// Stand-in for the host game's class net.minecraft.world.item.ItemStackTemplate: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

/** What a stack is made from: an item and a count. */
public record ItemStackTemplate(Item item, int count) {
    public ItemStackTemplate(Item item) {
        this(item, 1);
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
