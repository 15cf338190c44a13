/*
 * Replaces the HUD's crosshair while the crosshair module exists and is on. The injection at the
 * head of extractCrosshair draws through Crosshair.draw and cancels the rest of the method, so
 * vanilla's crosshair is not drawn.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.Crosshair;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** the custom crosshair in place of the vanilla one. */
@Mixin(Hud.class)
public class HudMixin {

    @Inject(method = "extractCrosshair", at = @At("HEAD"), cancellable = true)
    private void welrovel$crosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // The null check covers the time before Modules.crosshair is set. With no module, or the
        // module off, the method runs as usual and vanilla draws its own crosshair.
        if (Modules.crosshair != null && Modules.crosshair.enabled()) {
            Crosshair.draw(graphics);
            ci.cancel();
        }
    }
}
