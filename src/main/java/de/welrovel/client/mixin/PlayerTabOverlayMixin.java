/*
 * Changes the tab list in two independent ways. With the tab ping module on, the latency column
 * widens from 13 to 26 and each row shows a coloured ping number instead of the bar icon. Every
 * displayed name goes through the player's social name style and then gets a rank icon prefix.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NameStyler;
import de.welrovel.client.crime.social.NametagStyle;
import de.welrovel.client.crime.social.RankIcons;
import de.welrovel.client.crime.social.Social;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** ping mode replaces the latency texture, and name tags change the displayed name. */
@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {

    /** vanilla bar width is 13. */
    private static final int PING_WIDTH = 26;

    /** widen the latency column for the ping number. */
    @ModifyConstant(method = "extractRenderState", constant = @Constant(intValue = 13))
    private int welrovel$pingColumn(int width) {
        // The constant match covers each literal 13 in extractRenderState, and with the module off
        // the original width passes through unchanged.
        return welrovel$enabled() ? PING_WIDTH : width;
    }

    /** draw a right aligned ping number instead of the bar texture. */
    @Inject(method = "extractPingIcon", at = @At("HEAD"), cancellable = true)
    private void welrovel$ping(GuiGraphicsExtractor g, int slotWidth, int xo, int yo, PlayerInfo info, CallbackInfo ci) {
        if (!welrovel$enabled()) {
            return;
        }
        int ping = info.getLatency();
        // A negative latency shows as "?" in grey, and other values are capped at 9999 so at most
        // four digits are drawn; for example, 120 is under 150 and draws as 120 in yellow green.
        String text = ping < 0 ? "?" : String.valueOf(Math.min(ping, 9999));
        int color = ping < 0 ? 0xffaaaaaa : ping < 80 ? 0xff55ff55 : ping < 150 ? 0xffb5ff55 : ping < 300 ? 0xffffdd55 : 0xffff5555;
        Font font = Minecraft.getInstance().font;
        // The x position right aligns the text one pixel inside the slot: for xo 0, slotWidth 100
        // and a text 12 wide, it starts at 87.
        g.text(font, text, xo + slotWidth - 1 - font.width(text), yo, color, true);
        // Cancelling here skips the vanilla bar icon for this row.
        ci.cancel();
    }

    /** styled name tag in the tab list, with the rank icon prefixed last. */
    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void welrovel$styledName(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
        NametagStyle style = Social.styleFor(info.getProfile().id());
        Component name = cir.getReturnValue();
        if (style.changesTag()) {
            name = NameStyler.tab(name, info.getProfile().name(), style);
        }
        // The rank icon is prefixed even when the style leaves the tag unchanged, and after any
        // styling, so it stays in front of the styled name.
        cir.setReturnValue(RankIcons.prefix(info.getProfile().id(), name));
    }

    private static boolean welrovel$enabled() {
        return Modules.tabPing != null && Modules.tabPing.enabled();
    }
}
