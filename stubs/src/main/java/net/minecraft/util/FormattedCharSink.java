// Stand-in for the host game's class net.minecraft.util.FormattedCharSink: only the members the mod calls, written from its callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
