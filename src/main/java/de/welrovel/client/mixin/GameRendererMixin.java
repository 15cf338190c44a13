package de.welrovel.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.crime.feature.FpsMode;
import de.welrovel.client.crime.feature.Glint;
import de.welrovel.client.crime.feature.MotionBlur;
import de.welrovel.client.crime.feature.clips.ClipRecorder;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks motion blur, saturation, glint, FPS mode, clip recording and no hurt cam into the game renderer */
@Mixin(GameRenderer.class)
public class GameRendererMixin {

    /**
     * Motion blur is applied before the saturation check, so it runs whether or not saturation is
     * on.
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void welrovel$saturation(DeltaTracker deltaTracker, CallbackInfo ci) {
        MotionBlur.apply((GameRenderer) (Object) this, Minecraft.getInstance());
        if (Modules.saturation == null || !Modules.saturation.enabled()) return;

        // rounded to steps of ten; 100 leaves the image unchanged, so no post effect is requested
        int percent = Math.round(Modules.saturationAmount.get() / 10f) * 10;
        // For example 147 becomes 14.7, which rounds to 15 and gives 150, requesting
        // saturation_150. The clamp keeps the name between saturation_0 and saturation_200.
        if (percent != 100) {
            ((GameRenderer) (Object) this).getRequestedPostEffects().add(
                    Identifier.fromNamespaceAndPath("welrovel", "saturation_" + Math.max(0, Math.min(200, percent))));
        }
    }

    /** Applies the glint and FPS mode settings to the options render state */
    @Inject(method = "extractOptions", at = @At("TAIL"))
    private void welrovel$glint(CallbackInfo ci) {
        // At TAIL, so both adjust the options vanilla has just extracted, with FPS mode applied
        // after glint.
        Glint.apply(((GameRenderer) (Object) this).gameRenderState().optionsRenderState);
        FpsMode.apply(((GameRenderer) (Object) this).gameRenderState().optionsRenderState);
    }

    /** Hands the finished frame to the clip recorder */
    @Inject(method = "render", at = @At("TAIL"))
    private void welrovel$clip(CallbackInfo ci) {
        // At TAIL, so the recorder gets the fully rendered frame.
        ClipRecorder.afterFrame(((GameRenderer) (Object) this).mainRenderTarget());
    }

    /**
     * Cancelling at HEAD skips the whole hurt tilt.
     */
    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void welrovel$noHurtCam(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        // no camera tilt when hurt, unless you're actually dead
        if (Modules.noHurtCam != null && Modules.noHurtCam.enabled()
            && !cameraState.entityRenderState.isDeadOrDying) {
            ci.cancel();
        }
    }

}
