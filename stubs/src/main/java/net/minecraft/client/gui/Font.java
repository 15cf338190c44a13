// Stand-in for the host game's class net.minecraft.client.gui.Font: only the members the mod calls, written from its callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.font.StringSplitter;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

/** A plain fixed-width font: every character is {@link #CHAR_WIDTH} pixels wide, lines are 9 high. */
public class Font {
    /** Host-side: the width of one character. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    private final StringSplitter splitter = new StringSplitter(this);

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(FormattedCharSequence.plain(text));
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null)
            return "";
        int fit = Math.max(0, maxWidth) / CHAR_WIDTH;
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** Wraps the text at spaces (or inside words longer than the width) into lines no wider than the width. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text == null ? "" : text.getString(), maxWidth, Style.EMPTY))
            out.add(FormattedCharSequence.forward(line.getString(), Style.EMPTY));
        return out;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** Collects the glyphs of one text, left to right; the mod hooks its two accept methods. */
    public class PreparedTextBuilder implements FormattedCharSink {
        private final List<TextRenderable.Styled> glyphs = new ArrayList<>();
        private float x;

        @Override
        public boolean accept(int index, Style style, int codePoint) {
            // This does nothing here, while Minecraft looks up the code point's glyph and places
            // it.
            return true;
        }

        public boolean accept(int index, Style style, BakedGlyph glyph) {
            // Every glyph is white here whatever the style says, while Minecraft takes the colour
            // from the style.
            TextRenderable.Styled placed = glyph.createGlyph(x, 0, 0xFFFFFFFF, 0, style, 0, 1);
            if (placed != null) glyphs.add(placed);
            // The advance is fixed here, while Minecraft advances by the glyph's own width, one
            // more when bold.
            x += CHAR_WIDTH;
            return true;
        }
    }
}
