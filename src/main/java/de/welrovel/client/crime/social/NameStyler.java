package de.welrovel.client.crime.social;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Applies name effects to text that shows player names, such as chat and tab list entries:
 * rebuilds the component tree so every whole-word occurrence of a styled player's name wears
 * that player's effect.
 */
public final class NameStyler {
    private NameStyler() {}

    /** Seconds for continuous effects, wrapping around every hour. */
    public static float time() {
        // Wrapping keeps the float small enough to hold sub-second steps. 3,600,500 ms gives 0.5
        // s, so effects jump once an hour.
        return (Util.getMillis() % 3_600_000L) / 1000.0f;
    }

    /** Online players whose style changes their tag: name -> style. */
    private static Map<String, NametagStyle> styledPlayers() {
        var out = new HashMap<String, NametagStyle>();
        var mc = Minecraft.getInstance();
        // Without a connection no one is styled, and chat passes through untouched.
        if (mc.getConnection() == null) return out;
        for (var info : mc.getConnection().getOnlinePlayers()) {
            NametagStyle style = Social.styleFor(info.getProfile().id());
            // Keyed by profile name. Players whose style leaves the tag unchanged are left out.
            if (style.changesTag()) out.put(info.getProfile().name(), style);
        }
        return out;
    }

    /**
     * Tints every whole-word occurrence of a styled online player's name in a chat message. The
     * message comes back unchanged when no styled name appears in it.
     */
    public static Component chat(Component message) {
        Map<String, NametagStyle> styled = styledPlayers();
        if (styled.isEmpty()) return message;
        boolean found = false;
        String plain = message.getString();
        for (String name : styled.keySet()) {
            // Pre-scan, so a message without styled names is returned as the same object and is
            // not rebuilt.
            if (indexOfWord(plain, name, 0) >= 0) {
                found = true;
                break;
            }
        }
        // Names animate in chat only while the live chat names module is on
        return found ? replace(message, styled, Modules.chatLiveNames != null && Modules.chatLiveNames.enabled()) : message;
    }

    /**
     * Marks a baked letter color so a name effect can re-evaluate it later.
     */
    public static TextColor mark(String name, int index, int rgb) {
        var color = TextColor.fromRgb(rgb);
        // The cache has weak keys and so compares keys by identity. Only the exact TextColor
        // returned here is found again, and the entry goes once nothing else holds that color.
        MARKERS.put(color, new Marker(name, index));
        return color;
    }

    /** Resolves a marked color to its player's current style; the online styles are refreshed at
     * most every 250 ms. */
    public static @Nullable Lookup lookup(@Nullable TextColor color) {
        if (color == null || MARKERS.size() == 0) return null;
        var marker = MARKERS.getIfPresent(color);
        if (marker == null) return null;
        long now = Util.getMillis();
        // onlineAt starts at 0, so the first lookup always loads the styles.
        if (now - onlineAt > 250) {
            onlineAt = now;
            online = onlineStyles();
        }
        // Unlike styledPlayers(), online holds every player, so a marked letter still resolves
        // after its player's style stops changing the tag. It stops resolving only once the player
        // leaves.
        var style = online.get(marker.name());
        return style == null ? null : new Lookup(marker.name(), marker.index(), style);
    }

    /** Recolors marked glyphs of a line as it is drawn, without rebuilding a component. */
    public static FormattedCharSequence live(FormattedCharSequence line) {
        // Taken once, so every glyph of the line shows the same instant, even if the sequence is
        // walked again later.
        float time = time();
        return sink -> line.accept((index, style, codePoint) -> {
            var lookup = lookup(style.getColor());
            if (lookup != null) {
                int rgb = lookup.style().colorAt(lookup.name(), lookup.index(), time);
                // A negative color from the style drops the color, so the glyph falls back to the
                // default.
                style = rgb < 0 ? style.withColor((TextColor) null) : style.withColor(rgb);
            }
            return sink.accept(index, style, codePoint);
        });
    }

    private record Marker(String name, int index) {}

    public record Lookup(String name, int index, NametagStyle style) {}

    private static final Cache<TextColor, Marker> MARKERS = CacheBuilder.newBuilder().weakKeys().build();
    private static Map<String, NametagStyle> online = Map.of();
    private static long onlineAt;

    private static Map<String, NametagStyle> onlineStyles() {
        var out = new HashMap<String, NametagStyle>();
        var mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            for (var info : mc.getConnection().getOnlinePlayers()) {
                out.put(info.getProfile().name(), Social.styleFor(info.getProfile().id()));
            }
        }
        return out;
    }

    public static Component tab(Component entry, String name, NametagStyle style) {
        // Tab entries always animate, regardless of the chat module.
        return replace(entry, Map.of(name, style), true);
    }

    private static Component replace(Component message, Map<String, NametagStyle> styled, boolean live) {
        MutableComponent out = Component.empty();
        float time = time();
        // The component's own styles survive: each text span is re-appended with its style,
        // split around the styled names, and each name goes into a child of its own.
        message.visit((style, text) -> {
            int from = 0;
            while (from < text.length()) {
                // Earliest name occurrence wins; on a tie the first name seen wins.
                int best = -1;
                String bestName = null;
                for (String name : styled.keySet()) {
                    int i = indexOfWord(text, name, from);
                    if (i >= 0 && (best < 0 || i < best)) {
                        best = i;
                        bestName = name;
                    }
                }
                // No further occurrence in this span; the rest is appended below.
                if (best < 0) break;
                if (best > from) {
                    out.append(Component.literal(text.substring(from, best)).withStyle(style));
                }
                // The effect sits only on this occurrence; its wrapper keeps the span's style
                // without the color, so the effect supplies the color.
                out.append(Component.empty().withStyle(style.withColor((TextColor) null))
                    .append(styled.get(bestName).name(bestName, time, live)));
                // Searching resumes after the name. For example, "Alex" found at 4 continues from
                // 8.
                from = best + bestName.length();
            }
            if (from < text.length()) {
                out.append(Component.literal(text.substring(from)).withStyle(style));
            }
            // Returning empty keeps the visit going over every span.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** Whole-word match (neighbors are not letters, digits or underscore), so "Alex" never lives inside "PlayerAlex". */
    private static int indexOfWord(String text, String word, int from) {
        // Advancing by one also finds a whole-word hit that starts inside a rejected one.
        for (int i = text.indexOf(word, from); i >= 0; i = text.indexOf(word, i + 1)) {
            boolean startOk = i == 0 || !isNameChar(text.charAt(i - 1));
            int end = i + word.length();
            boolean endOk = end >= text.length() || !isNameChar(text.charAt(end));
            if (startOk && endOk) return i;
        }
        return -1;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
