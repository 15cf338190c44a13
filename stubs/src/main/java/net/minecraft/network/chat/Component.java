// Stand-in for the host game's class net.minecraft.network.chat.Component: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** No language files here: the game's texts that the mod shows, any other key is its own text. */
    static MutableComponent translatable(String key, Object... args) {
        // Only two keys get the game's text here. The game looks every key up in the loaded
        // language and shows the key itself only when no entry exists.
        MutableComponent out = new MutableComponent(switch (key) {
            case "title.credits" -> "Copyright and credits";
            case "biome.minecraft.plains" -> "Plains";
            default -> key;
        });
        out.translationKey = key;
        out.args = args;
        return out;
    }

    static MutableComponent nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }

    /** The component's own text, without its siblings. */
    String ownText();

    Style getStyle();

    List<Component> getSiblings();

    default MutableComponent copy() {
        MutableComponent out = plainCopy();
        for (Component c : getSiblings())
            out.append(c.copy());
        return out;
    }

    default MutableComponent plainCopy() {
        MutableComponent out = new MutableComponent(ownText());
        out.setStyle(getStyle());
        return out;
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> r = ownText().isEmpty() ? Optional.empty() : consumer.accept(ownText());
        if (r.isPresent())
            return r;
        for (Component c : getSiblings()) {
            r = c.visit(consumer);
            if (r.isPresent())
                return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = ownText().isEmpty() ? Optional.empty() : consumer.accept(style, ownText());
        if (r.isPresent())
            return r;
        for (Component c : getSiblings()) {
            r = c.visit(consumer, style);
            if (r.isPresent())
                return r;
        }
        return Optional.empty();
    }

    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(List.copyOf(parts));
    }
}
