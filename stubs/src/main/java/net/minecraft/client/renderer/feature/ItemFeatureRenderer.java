// Stand-in for the host game's class net.minecraft.client.renderer.feature.ItemFeatureRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.feature;

import net.minecraft.resources.Identifier;

public class ItemFeatureRenderer {
    public static final Identifier ENCHANTED_GLINT_ARMOR = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_armor.png");
    public static final Identifier ENCHANTED_GLINT_ITEM = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_item.png");
}
