// Stand-in for the host game's class net.minecraft.network.chat.TextColor: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        // Always hex here, unlike the game, which gives a legacy colour's name.
        return String.format("#%06X", value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
