/*
 * Reroutes mouse look and the wheel. In turnPlayer, the player's turn call gets both deltas
 * multiplied by Zoom.sensitivity(). The scaled deltas then go to Freecam, else to Freelook, else
 * to the player, so exactly one of them turns per call. At the head of onScroll, Zoom.scroll
 * decides whether the wheel event goes on to vanilla's handling.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.welrovel.client.crime.feature.Freecam;
import de.welrovel.client.crime.feature.Freelook;
import de.welrovel.client.crime.feature.Zoom;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** mouse look and wheel: zoom sensitivity and wheel, and the freecam / freelook camera turning instead of the player. */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {

    /** the look delta is scaled by the zoom; freecam, then freelook, take it in place of the player. */
    @WrapOperation(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void welrovel$turn(LocalPlayer player, double dx, double dy, Operation<Void> original) {
        // The factor is read once per call, so whichever target turns gets the same scaling. For
        // example, s = 0.5 turns a delta of 10, 4 into 5, 2.
        double s = Zoom.sensitivity();
        if (Freecam.active()) {
            Freecam.turn(dx * s, dy * s);
        } else if (Freelook.active()) {
            Freelook.turn(dx * s, dy * s);
        } else {
            // Vanilla's turn runs only on this branch, so the player's own view never moves while
            // freecam or freelook is active.
            original.call(player, dx * s, dy * s);
        }
    }

    /** while zooming the wheel changes the zoom and does nothing else. */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void welrovel$zoomScroll(double xOffset, double yOffset, CallbackInfo ci) {
        // A true result means the zoom used the wheel. Cancelling at the head then keeps all of
        // vanilla's onScroll handling from running for that event.
        if (Zoom.scroll(yOffset)) {
            ci.cancel();
        }
    }
}
