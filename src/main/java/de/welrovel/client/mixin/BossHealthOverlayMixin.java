/*
 * Runs at the start of drawing the boss bars: it tells HudLayout how many bars are on screen and,
 * when the hide module is on, cancels the drawing.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.module.HudLayout;
import de.welrovel.client.crime.module.Modules;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** hides the boss bars and tells the HUD layout how many are shown. */
@Mixin(BossHealthOverlay.class)
public class BossHealthOverlayMixin {

    @Shadow @Final private Map<UUID, Component> events;

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void welrovel$bossBars(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // A module that is still null counts as off.
        boolean hide = Modules.hideBossbar != null && Modules.hideBossbar.enabled();
        // This is set every frame before any cancel. With hidden bars the layout sees 0 instead of
        // the size of events; with three bosses shown it sees 3.
        HudLayout.bossBars = hide ? 0 : events.size();
        if (hide) ci.cancel();
    }
}
