/*
 * Divides the field of view that getFov returns by the zoom factor for this frame, replacing the
 * result after vanilla computed it.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.Zoom;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** zoom: the field of view divided by the zoom factor. */
@Mixin(GameRenderer.class)
public class GameRendererFovMixin {

    /**
     * A factor of 4 turns a 70-degree view into 17.5 degrees, which shows a smaller area enlarged.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void welrovel$zoom(float partialTick, CallbackInfoReturnable<Float> cir) {
        // factor is 1 when not zooming, which leaves the FOV unchanged.
        cir.setReturnValue(cir.getReturnValueF() / Zoom.factor(partialTick));
    }
}
