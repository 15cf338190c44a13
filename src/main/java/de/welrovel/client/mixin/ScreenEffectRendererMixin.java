/*
 * Brackets the first person fire overlay submission with a pushed pose, shifting the overlay 0.3
 * units down while the low fire module is enabled.
 */
package de.welrovel.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** low fire module, lowers the first person fire overlay. */
@Mixin(ScreenEffectRenderer.class)
public class ScreenEffectRendererMixin {

    @Inject(method = "submitFire", at = @At("HEAD"))
    private static void welrovel$lowerFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite, CallbackInfo ci) {
        // The push is unconditional to match the unconditional pop injected at return; pushing
        // only when enabled would leave the pose stack unbalanced whenever the module is off.
        poseStack.pushPose();
        if (Modules.lowFire != null && Modules.lowFire.enabled()) {
            // A negative y offset moves the overlay down the screen.
            poseStack.translate(0f, -0.3f, 0f);
        }
    }

    @Inject(method = "submitFire", at = @At("RETURN"))
    private static void welrovel$lowerFireEnd(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite, CallbackInfo ci) {
        poseStack.popPose();
    }
}
