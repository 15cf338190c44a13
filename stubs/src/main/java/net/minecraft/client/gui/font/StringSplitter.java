// Stand-in for the host game's string splitter that Font.getSplitter() returns: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.font;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /** Lines no wider than the width: breaks at spaces, newlines start a new line, over-long words are cut. */
    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        // Over-long words are cut after a fixed number of characters worked out from one fixed
        // glyph width, unlike the game, which measures each glyph's own width.
        int perLine = Math.max(1, maxWidth / Font.CHAR_WIDTH);
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.codePointCount(0, word.length()) > perLine) {
                    if (line.length() > 0) {
                        out.add(FormattedText.of(line.toString(), style));
                        line.setLength(0);
                    }
                    int cut = word.offsetByCodePoints(0, perLine);
                    out.add(FormattedText.of(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                String next = line.length() == 0 ? word : line + " " + word;
                if (font.width(next) > maxWidth && line.length() > 0) {
                    out.add(FormattedText.of(line.toString(), style));
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(next);
                }
            }
            out.add(FormattedText.of(line.toString(), style));
        }
        return out;
    }
}
