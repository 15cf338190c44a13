/*
 * Exposes the private dynamic texture behind the overlay texture, so other code can reach the hurt
 * and death tint texture directly.
 */
package de.welrovel.client.mixin;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** the hurt and death overlay texture. */
@Mixin(OverlayTexture.class)
public interface OverlayTextureAccessor {

    @Accessor("texture")
    DynamicTexture welrovel$texture();
}
