/*
 * Exposes two private fields of the item render state so other code can read its layer array and
 * its active layer count.
 */
package de.welrovel.client.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** read access to an item model's resolved layers. */
@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] welrovel$layers();

    @Accessor("activeLayerCount")
    int welrovel$activeLayerCount();
}
