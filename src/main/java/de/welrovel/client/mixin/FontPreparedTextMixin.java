/*
 * Two hooks on the font's prepared-text builder change how each character is drawn. The first
 * rewrites the style argument of the per-character accept call through LetterEffects.scramble. The
 * second wraps glyph creation: it looks up a per-letter effect for the glyph's style, recolors the
 * glyph, and may add offset red and cyan copies and a movement wrapper. Styles with no effect are
 * drawn exactly as vanilla draws them.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.welrovel.client.crime.social.LetterEffects;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Hooks the font's glyph preparation: lets styles be scrambled and applies
 *  per-letter effects (recolor, red/cyan split, movement) */
@Mixin(targets = "net.minecraft.client.gui.Font$PreparedTextBuilder")
public class FontPreparedTextMixin {

    /**
     * The style returned here replaces the argument at the head of accept, so everything after it
     * in that method works with the scrambled style.
     */
    @ModifyVariable(method =
            "accept(ILnet/minecraft/network/chat/Style;I)Z",
                    at = @At("HEAD"), argsOnly = true)
    private Style welrovel$scramble(Style style) {
        return LetterEffects.scramble(style);
    }

    @WrapOperation(method =
            "accept(ILnet/minecraft/network/chat/Style;Lnet/minecraft/client/gui/font/glyphs/BakedGlyph;)Z",
            at = @At(value = "INVOKE", target =
                    "Lnet/minecraft/client/gui/font/glyphs/BakedGlyph;createGlyph("
                    + "FFIILnet/minecraft/network/chat/Style;FF)"
                    + "Lnet/minecraft/client/gui/font/TextRenderable$Styled;"))
    private TextRenderable.Styled welrovel$effects(BakedGlyph glyph, float x, float y, int color,
                                               int shadowColor, Style style, float boldOffset,
                                               float shadowOffset, Operation<TextRenderable.Styled> original) {
        LetterEffects.Letter effect = LetterEffects.of(style);
        if (effect == null) return original.call(glyph, x, y, color, shadowColor, style,
                                                 boldOffset, shadowOffset);
        int rgb = effect.rgb();
        // A negative rgb means the effect keeps the glyph's own color.
        if (rgb >= 0) {
            // keep the alpha, replace the rgb; the shadow gets the color at a quarter brightness
            color = (color & 0xFF000000) | rgb;
            // Shifting right by two quarters each channel, and the mask drops bits that slid into
            // the next channel; for example 0xFFFFFF becomes 0x3FFFFF and then 0x3F3F3F. A shadow
            // color of 0 stays 0, so a recolor never adds a shadow.
            if (shadowColor != 0) shadowColor = (shadowColor & 0xFF000000) | ((rgb >> 2) & 0x3F3F3F);
        }
        TextRenderable.Styled out = original.call(glyph, x, y, color, shadowColor, style, boldOffset, shadowOffset);
        // Without a main glyph, no split copies or movement are built.
        if (out == null) return null;
        // split effect: a red and a cyan copy offset to either side, at reduced alpha
        if (effect.split() > 0f) {
            // For example, full alpha 255 times 0.63 is 160.65, truncated to 160 (0xA0) and moved
            // back into the top byte; both copies get a shadow color of 0.
            int alpha = (int) ((color >>> 24) * 0.63f) << 24;
            TextRenderable.Styled red = original.call(glyph, x - effect.split(), y, alpha | 0xFF3050,
                                       0, style, boldOffset, shadowOffset);
            TextRenderable.Styled cyan = original.call(glyph, x + effect.split(), y, alpha | 0x30F0FF,
                                        0, style, boldOffset, shadowOffset);
            // If either copy fails to build, only the main glyph is kept.
            if (red != null && cyan != null) out = new LetterEffects.Split(out, red, cyan);
        }
        // The movement wraps the split group as a whole, so the colored copies move together with
        // the main glyph.
        return effect.move() == null ? out : new LetterEffects.Moved(out, effect.move());
    }

}
