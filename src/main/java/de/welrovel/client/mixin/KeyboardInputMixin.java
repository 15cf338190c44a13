package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import de.welrovel.client.crime.feature.Freecam;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** player input gating: auto sprint and the freecam's frozen player. */
@Mixin(KeyboardInput.class)
public class KeyboardInputMixin extends ClientInput {

    /** auto sprint holds the sprint key for the player. */
    @ModifyExpressionValue(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/KeyMapping;isDown()Z", ordinal = 6))
    private boolean welrovel$autoSprint(boolean down) {
        // Ordinal 6 picks the seventh isDown call in tick. ORing keeps a real key press working,
        // and a null module counts as off.
        return down || (Modules.autoSprint != null && Modules.autoSprint.enabled());
    }

    /** while freecam is active the real player does not move or jump. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void welrovel$freecam(CallbackInfo ci) {
        // At TAIL this overrides whatever tick worked out from the keys, so the player still ticks
        // but gets no movement or jump input.
        if (Freecam.active()) {
            keyPresses = Input.EMPTY;
            moveVector = Vec2.ZERO;
        }
    }
}
