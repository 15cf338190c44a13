package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.Items;

import org.lwjgl.sdl.SDLVideo;

/**
 * Hebt Erwähnungen im Chat hervor. Wird der eigene Name oder eines der
 * konfigurierten Wörter geschrieben, färbt sich das Wort in der Chat-Zeile
 * ein, auf Wunsch ertönt ein Ton und — wenn das Fenster nicht im Fokus ist —
 * blinkt es in der Taskleiste und eine Benachrichtigung erscheint.
 */
public final class ChatMentions {

    private ChatMentions() {}

    /** Auswählbare Farben — Index 0 ist „wie das Theme". */
    private static final int[] COLORS = {
            0, 0xFFFF55, 0x55FF55, 0x55FFFF, 0xFF5555
    };

    /** Eigene Nachricht bleibt so lange von der Hervorhebung verschont. */
    private static final long OWN_MS = 5000;

    /**
     * Gesetzt aus dem Chat-Empfangs-Event: kommt die nächste Zeile von uns
     * selbst, bleiben wir unberührt. {@code sent} fängt Übertragungswege ab,
     * auf denen das Empfangs-Event nicht feuert.
     */
    private static boolean ownNext;
    /**
     * Stripped text of the last typed chat message. It is cleared as soon as one incoming line
     * contains it, so only a single echo is ever suppressed.
     */
    private static String sent;
    /**
     * Millis from Util.getMillis() at send time. A line counts as an echo only while less than
     * OWN_MS (5000) have passed since then.
     */
    private static long sentAt;
    private static long pingAt;

    public static void init() {
        ClientReceiveMessageEvents.CHAT.register((message, signed, sender, params, at) -> {
            Minecraft mc = Minecraft.getInstance();
            // True only when the sender's UUID equals the local player's. A null sender or a
            // missing player leaves the flag false.
            ownNext = sender != null && mc.player != null
                    && sender.id().equals(mc.player.getUUID());
        });
        // Getippte Nachricht merken: manche Server schicken sie zurück oder
        // bestätigen sie per Systemnachricht.
        ClientSendMessageEvents.CHAT.register(text -> {
            // Stripped so that leading or trailing spaces, which the returned line may not carry,
            // don't defeat the contains check in apply.
            sent = text.strip();
            sentAt = Util.getMillis();
        });
    }

    /**
     * Färbt die Erwähnungen ein, spielt den Ton und weckt das Fenster. Ist das
     * Modul aus, stammt die Zeile von uns oder enthält sie keine Erwähnung,
     * kommt sie unverändert zurück.
     */
    public static Component apply(Component message, GuiMessageSource source) {
        // Read and cleared in one step, so a flag set by one receive event affects only the next
        // line that passes through here, never a later one.
        boolean own = ownNext;
        ownNext = false;
        Minecraft mc = Minecraft.getInstance();
        // Lines from SYSTEM_CLIENT are returned untouched, so nothing ever highlights or pings on
        // them.
        if (Modules.chatMentions == null || !Modules.chatMentions.enabled()
                || own || source == GuiMessageSource.SYSTEM_CLIENT || mc.player == null) return message;

        String plain = message.getString();
        // Enthält die Zeile kurz nach dem Senden das eben Getippte, ist es
        // die eigene Nachricht und wird nicht als Erwähnung gewertet.
        if (sent != null && !sent.isEmpty() && Util.getMillis() - sentAt < OWN_MS
                && plain.contains(sent)) {
            // Consumed on the first match. A second line within the window containing the same
            // text is checked for mentions as usual.
            sent = null;
            return message;
        }

        List<int[]> ranges = find(plain, mc.player.getGameProfile().name(),
                Modules.chatMentionsWords.values());
        if (ranges.isEmpty()) return message;

        // Index 0 holds 0 and means "theme accent". The accent's alpha byte is masked off so only
        // RGB reaches withColor.
        int color = COLORS[Modules.chatMentionsColor.index()];
        if (color == 0) color = Theme.accent(0xFF) & 0xFFFFFF;
        // The ping has its own one-second limit. When it is suppressed, the line is still marked.
        ping(mc, plain);
        return mark(message, ranges, color);
    }

    /** Alle Fundstellen von Name und Zusatzwörtern, längste gewinnt. */
    static List<int[]> find(String text, String name, java.util.List<String> keywords) {
        // Der eigene Name zählt wie jedes Zusatzwort.
        java.util.List<String> words = new java.util.ArrayList<>(keywords);
        words.add(name);
        // Steht der Name ganz vorn in der Zeile, ist genau diese Stelle
        // ausgenommen.
        int skip = startsWith(text, name);

        java.util.List<int[]> out = new java.util.ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int len = 0;
            for (String w : words) {
                // Only a strictly longer word replaces the current match, so overlapping words
                // resolve to the longest one. The name is skipped only at index skip. With name
                // "Steve", "<Steve> hi Steve" yields just [11, 16].
                if (w.length() > len && matchesAt(text, i, w)
                        && !(i == skip && w.equals(name))) len = w.length();
            }
            if (len > 0) {
                out.add(new int[]{i, i + len});
                // Scanning resumes after a match. Ranges are therefore sorted and never overlap,
                // which mark relies on.
                i += len;
            } else {
                i++;
            }
        }
        return out;
    }

    /**
     * Position des Namens am Zeilenanfang, nach führenden Zeichen, die keine
     * Wortzeichen sind; sonst -1.
     */
    private static int startsWith(String text, String name) {
        int i = 0;
        while (i < text.length() && !wordChar(text.charAt(i))) i++;
        return matchesAt(text, i, name) ? i : -1;
    }

    /** Passt {@code word} genau an Position {@code i} — case-insensitiv, am Wortrand. */
    private static boolean matchesAt(String text, int i, String word) {
        int end = i + word.length();
        // An empty word never matches, so an empty keyword cannot produce a zero-length range.
        if (word.isEmpty() || end > text.length()
                || !text.regionMatches(true, i, word, 0, word.length())) return false;
        // The boundary rule applies only when the word itself begins with a word character. A
        // keyword like "@x" may directly follow a letter.
        boolean startOk = i == 0 || !wordChar(word.charAt(0)) || !wordChar(text.charAt(i - 1));
        // Same at the end: a word ending in a non-word character may run straight into the
        // following text.
        boolean endOk = end == text.length() || !wordChar(word.charAt(word.length() - 1))
                || !wordChar(text.charAt(end));
        return startOk && endOk;
    }

    /**
     * Buchstabe, Ziffer oder Unterstrich: sobald eine davon angrenzt, ist das
     * Wort mitten in einem anderen und zählt nicht — sonst stünde ein längeres
     * Wort nur wegen eines darin enthaltenen Namens voller Farbe.
     */
    private static boolean wordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** Färbt die Fundstellen ein, bestehende Teilfarben bleiben erhalten. */
    private static Component mark(Component message, List<int[]> ranges, int rgb) {
        MutableComponent out = Component.empty();
        // Offset into the flat text that the ranges were computed on. It is held in an array so
        // the lambda can advance it across the visited parts.
        int[] pos = {0};
        message.visit((style, text) -> {
            int start = pos[0];
            int end = start + text.length();
            int at = start;
            for (int[] r : ranges) {
                // A range spanning several styled parts is cut per part. Each piece keeps its own
                // style and gets the highlight colour and bold.
                if (r[1] <= at || r[0] >= end) continue;
                int a = Math.max(r[0], at);
                int b = Math.min(r[1], end);
                if (a > at) out.append(Component.literal(text.substring(at - start, a - start)).withStyle(style));
                out.append(Component.literal(text.substring(a - start, b - start))
                        .withStyle(style.withColor(rgb).withBold(true)));
                at = b;
            }
            if (at < end) out.append(Component.literal(text.substring(at - start)).withStyle(style));
            pos[0] = end;
            // Returning empty keeps visit going through every part.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** Höchstens ein Ton bzw. Hinweis pro Sekunde. */
    private static void ping(Minecraft mc, String plain) {
        long now = Util.getMillis();
        // Fewer than 1000 ms since the last ping: no sound, flash or notification this time.
        if (now - pingAt < 1000) return;
        pingAt = now;
        if (Modules.chatMentionsSound.get()) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 0.7f));
        }
        if (Modules.chatMentionsAway.get() && !mc.isWindowActive()) {
            SDLVideo.SDL_FlashWindow(mc.getWindow().handle(), 2);
            // Lines over 60 characters are cut to the first 59 plus "…", 60 in total.
            Notify.show(Lang.tr("Erwähnung im Chat"),
                    plain.length() > 60 ? plain.substring(0, 59) + "…" : plain,
                    Items.BELL, 0);
        }
    }
}
