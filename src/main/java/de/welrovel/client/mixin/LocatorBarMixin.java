/*
 * Adds waypoint markers to the vanilla locator bar. After the bar extracts its own render state,
 * the same graphics extractor and the bar's top edge go to Waypoints, so the markers are drawn
 * after, and over, the vanilla content.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.Waypoints;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.LocatorBar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** extract the waypoints onto the locator bar, drawn after the vanilla locator bar. */
@Mixin(LocatorBar.class)
public class LocatorBarMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void welrovel$waypoints(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // The cast through Object lets the mixin call top on its own target instance.
        Waypoints.drawLocatorBar(graphics, mc, ((LocatorBar) (Object) this).top(mc.getWindow()));
    }
}
