// Stand-in for the host game's interface net.minecraft.client.gui.font.glyphs.BakedGlyph: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.font.glyphs;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.network.chat.Style;

/** A glyph ready to be placed; createGlyph makes the renderable for one position and color. */
public interface BakedGlyph {
    TextRenderable.Styled createGlyph(float x, float y, int color, int shadowColor, Style style, float boldOffset,
            float shadowOffset);
}
