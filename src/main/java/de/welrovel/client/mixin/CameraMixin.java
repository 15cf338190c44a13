/*
 * Adjusts Camera.setup for two camera modes. Freelook replaces the incoming pitch and yaw
 * arguments at the start, so vanilla places the camera around the player from those angles.
 * Freecam overwrites position and rotation after vanilla's setup has run, placing the camera at
 * the current partial tick.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.Freecam;
import de.welrovel.client.crime.feature.Freelook;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** the freecam's detached camera, and the freelook camera's own rotation. */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow protected abstract void setPosition(Vec3 position);

    @Shadow protected abstract void setRotation(float yRot, float xRot);

    /** At TAIL, so the freecam replaces what vanilla set up from the player. */
    @Inject(method = "setup", at = @At("TAIL"))
    private void welrovel$detached(Vec3 position, float xRot, float yRot, float fov, CallbackInfo ci) {
        if (Freecam.active()) {
            // The partial tick is read from the delta tracker because setup's parameters do not
            // carry it; it lets the freecam position move smoothly between ticks.
            float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
            setPosition(Freecam.position(partialTick));
            setRotation(Freecam.yaw(), Freecam.pitch());
        }
    }

    /** At HEAD, so the game places the camera around the player from the freelook rotation. */
    @ModifyVariable(method = "setup", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float welrovel$freelookPitch(float xRot) {
        return Freelook.active() ? Freelook.pitch() : xRot;
    }

    @ModifyVariable(method = "setup", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float welrovel$freelookYaw(float yRot) {
        return Freelook.active() ? Freelook.yaw() : yRot;
    }
}
