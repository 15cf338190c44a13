/*
 * Intercepts the number format that the scoreboard sidebar gets from
 * Objective.numberFormatOrDefault. While the scoreboardNumbers module is on, BlankFormat.INSTANCE
 * takes its place, so every score line is drawn without a number. Otherwise the game's own format
 * passes through unchanged.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.chat.numbers.NumberFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** the sidebar's scores drawn blank, as HudLayout measures them. */
@Mixin(Hud.class)
public class HudSidebarMixin {

    @ModifyExpressionValue(method = "extractScoreboardSidebar", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/scores/Objective;numberFormatOrDefault(Lnet/minecraft/network/chat/numbers/NumberFormat;)Lnet/minecraft/network/chat/numbers/NumberFormat;"))
    private NumberFormat welrovel$noNumbers(NumberFormat format) {
        // This is checked on every call, so toggling the module affects the next sidebar drawn. A
        // null module counts as off.
        return Modules.scoreboardNumbers != null && Modules.scoreboardNumbers.enabled() ? BlankFormat.INSTANCE : format;
    }
}
