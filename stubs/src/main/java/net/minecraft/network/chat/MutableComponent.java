// Stand-in for the host game's class net.minecraft.network.chat.MutableComponent: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();
    String translationKey;
    Object[] args;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String ownText() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public String translationKey() {
        return translationKey;
    }

    public Object[] args() {
        return args;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent withStyle(Style s) {
        this.style = s.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... fs) {
        this.style = this.style.applyFormats(fs);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting f) {
        this.style = this.style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> op) {
        this.style = op.apply(this.style);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        this.style = this.style.withColor(rgb);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // The translation key is not compared, so translatable("biome.minecraft.plains") equals
        // literal("Plains") here. The game compares contents and keeps them apart.
        return o instanceof MutableComponent m && text.equals(m.text) && style.equals(m.style)
                && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
