/*
 * Draws a live, animated mock-up of the local player's own nametag inside a fixed-height box,
 * reusing the same style data that real nametags use. draw lays down the background, then the
 * face, then the name with its plate, outline, colour ghosts and letter motion in a translated and
 * scaled pose. Above that it stacks the Spotify banner and then the chosen symbol. Each layer
 * moves the shared top coordinate upward. All motion comes from one clock value, so the bob,
 * pulse, equalizer and demo progress stay in step.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NametagRenderer;
import de.welrovel.client.crime.social.NametagStyle;
import de.welrovel.client.crime.social.Social;
import de.welrovel.client.crime.social.Spotify;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

/** Draws a preview of the player's own nametag, Spotify banner and symbol in the settings sidebar. */
public final class NametagPreview {
    /** Space the preview takes up. */
    public static final int HEIGHT = 86;
    /**
     * Spotify green. It is used for the banner plate, the equalizer bars and the filled part of
     * the progress bar while a track plays.
     */
    private static final int GREEN = 0xFF1ED760;

    /** Shown when Spotify isn't playing anything. */
    private static final Spotify.Track DEMO = new Spotify.Track("Blinding Lights", "The Weeknd",
            true, 200_000, 0, 0);

    /**
     * Only static helpers, so no instances.
     */
    private NametagPreview() {
    }

    /** Draws the name letter by letter, each with its own offset, rotation, shear and scale. */
    private static void letters(GuiGraphicsExtractor g, Font font, Component name, NametagStyle style,
                                int nx, float time, int outline) {
        // Single-element arrays let the lambda update the pen position and letter index. The index
        // counts only non-icon glyphs, so letterAt sees 0, 1, 2… over the real letters.
        float[] x = {nx};
        int[] letter = {0};
        name.getVisualOrderText().accept((i, st, cp) -> {
            FormattedCharSequence one = FormattedCharSequence.codepoint(cp, st);
            int w = font.width(one);
            // Icon glyphs skip the per-letter transform and are drawn upright on the baseline.
            boolean icon = NametagStyle.ICON_FONT.equals(st.getFont())
                    || de.welrovel.client.crime.social.RankIcons.FONT.equals(st.getFont());
            if (icon) {
                outlined(g, font, one, st, cp, Math.round(x[0]), 0, outline);
            } else {
                // From the uses below, m holds x and y offset, rotation in degrees, x and y scale,
                // and shear.
                float[] m = style.letterAt(letter[0]++, time);
                g.pose().pushMatrix();
                // Moving the origin to the glyph centre (half width, 4 px down) makes rotation,
                // shear and scale pivot around the letter. The -w/2, -4 draw offset below undoes
                // this.
                g.pose().translate(x[0] + w / 2f + m[0], 4f + m[1]);
                g.pose().rotate(m[2] * Mth.DEG_TO_RAD);
                // The JOML matrix maps x to x + m[5]·y, a horizontal shear that grows with height.
                g.pose().mul(new Matrix3x2f(1f, 0f, m[5], 1f, 0f, 0f));
                g.pose().scale(m[3], m[4]);
                outlined(g, font, one, st, cp, -w / 2, -4, outline);
                g.pose().popMatrix();
            }
            // The pen advances by the untransformed width, so scaled or rotated letters keep
            // normal spacing.
            x[0] += w;
            return true;
        });
    }

    /**
     * A negative outline value means no outline. The white default 0xFFFFFFFF is -1 as an int,
     * while darker always returns a non-negative colour.
     */
    private static void outlined(GuiGraphicsExtractor g, Font font, FormattedCharSequence one,
                                 Style st, int cp, int x, int y, int outline) {
        if (outline >= 0) {
            FormattedCharSequence shape = FormattedCharSequence.codepoint(cp, st.withColor(outline));
            for (int[] o : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                // Four one-pixel shifted copies in the outline colour form the border. The real
                // glyph is drawn last so it sits on top.
                g.text(font, shape, x + o[0], y + o[1], 0xFFFFFFFF, false);
            }
        }
        g.text(font, one, x, y, 0xFFFFFFFF, false);
    }

    /** Recolours every character of the text; icon glyphs are left out. */
    private static FormattedCharSequence tinted(Component text, int rgb) {
        FormattedCharSequence seq = text.getVisualOrderText();
        // Icon glyphs are not recoloured but dropped: `icon ||` short-circuits past the sink and
        // still returns true so iteration continues. This makes the tinted text narrower than the
        // original.
        return sink -> seq.accept((i, st, cp) -> {
            boolean icon = NametagStyle.ICON_FONT.equals(st.getFont())
                    || de.welrovel.client.crime.social.RankIcons.FONT.equals(st.getFont());
            return icon || sink.accept(i, st.withColor(rgb), cp);
        });
    }

    /** The preview is only shown on the nametag and Spotify pages. */
    public static boolean wanted(Object page) {
        // Compared by identity against the two module instances.
        return page == Modules.nametag || page == Modules.spotify;
    }


    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w) {
        Minecraft mc = Minecraft.getInstance();
        // The clock wraps every hour (3 600 000 ms), so the float seconds stay below 3600 and keep
        // enough precision for smooth animation.
        float time = (Util.getMillis() % 3_600_000L) / 1000f;
        Theme.round(g, x, y, w, HEIGHT - 4, 0xFF1C191F);
        // The gradient is inset 1 px inside the rounded card, which is HEIGHT - 4 tall.
        g.fillGradient(x + 1, y + 1, x + w - 1, y + HEIGHT - 5, 0xFF1B2440, 0xFF3A2E4A);
        g.text(font, de.welrovel.client.crime.Lang.tr("Vorschau"), x + 6, y + 5, 0x90FFFFFF, false);

        String playerName = mc.getUser().getName();

        NametagStyle style = Social.withMyRank(Social.configuredStyle());
        boolean styled = style.changesTag();
        Component name = styled
                ? style.name(playerName, time)
                : Component.literal(playerName);
        if (mc.player != null) {
            // Rank icon in front of the name
            name = de.welrovel.client.crime.social.RankIcons.prefix(mc.player.getUUID(), name);
        }

        int cx = x + w / 2;
        // Baseline for the face and name, 26 px above the preview bottom. With y = 0 it is 60, so
        // the face spans 64–80.
        int baseY = y + HEIGHT - 26;

        // Both the connection and the player are needed to look up the skin. In menus neither
        // exists, so the placeholder square is drawn.
        PlayerInfo info = mc.getConnection() != null && mc.player != null
                ? mc.getConnection().getPlayerInfo(mc.player.getUUID())
                : null;
        if (info != null) {
            PlayerFaceExtractor.extractRenderState(g, info.getSkin(), cx - 8, baseY + 4, 16);
        } else {
            // No player info: a plain square stands in for the face.
            Theme.round(g, cx - 8, baseY + 4, 16, 16, 0xFF6B4F3A);
        }

        // Tags with bobbing enabled float gently up and down.
        float bob = style.bob() ? Mth.sin(time * 1.6f) * 1.2f : 0f;
        // Styled names are drawn 12 % larger.
        float scale = styled ? 1.12f : 1f;
        int nameW = font.width(name);

        g.pose().pushMatrix();
        g.pose().translate(cx, baseY - 6 + bob);
        g.pose().scale(scale, scale);
        // Centres the name on cx. For example, nameW 50 gives nx -25.
        int nx = -nameW / 2;
        // Without a name colour the plate uses the theme accent, otherwise the glow colour.
        int accent = style.color() == 0 ? de.welrovel.client.crime.gui.Theme.accent()
                : 0xFF000000 | style.glowColor();
        plate(g, style.plate(), nx - 3, -2, nx + nameW + 2, 10, accent);

        // A darker glow colour (42 %) gives a visible outline. Without glow the value is -1, which
        // disables all outlines.
        int outline = style.glow() ? darker(style.glowColor(), 0.42f) : 0xFFFFFFFF;
        if (styled && style.effect() == NametagStyle.PULSE_GLOW) {
            // Pulse glow replaces the fixed 42 % with a time-varying factor from NametagRenderer,
            // so the outline brightness breathes.
            outline = darker(style.glowColor(), de.welrovel.client.crime.social.NametagRenderer.pulseGlow(style.glowPulse(time)));
        }
        boolean moving = styled && style.movesLetters();
        // Moving letters get their outline inside letters(), one glyph at a time, so the
        // whole-name outline is skipped then.
        if (outline >= 0 && !moving) {
            // Outline from four shifted copies; moving letters draw their own per letter
            int shapeColor = outline;
            MutableComponent shape = Component.empty();
            // Rebuilds the name with every run recoloured but keeps each run's font, so icon
            // glyphs keep their shape in the outline.
            name.visit((st, s) -> {
                shape.append(Component.literal(s).withStyle(st.withColor(shapeColor)));
                // An empty Optional tells visit to keep going through all runs.
                return java.util.Optional.<Void>empty();
            }, Style.EMPTY);
            for (int[] o : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                g.text(font, shape, nx + o[0], o[1], 0xFFFFFFFF, false);
            }
        }

        // Chromatic and glitch effects draw a red and a cyan translucent copy split left and right
        // before the main name, which covers their middle.
        if (style.effect() == NametagStyle.CHROMATIC || style.effect() == NametagStyle.GLITCH) {
            FormattedCharSequence red = tinted(name, 0xFF3050);
            FormattedCharSequence cyan = tinted(name, 0x30F0FF);
            // Icons are left out of the tinted copies, so they start after the icon width.
            int lead = nameW - font.width(red);
            // During a glitch burst the ghosts spread 2 px instead of 1.
            int split = style.glitchBurst(time) ? 2 : 1;
            g.text(font, red, nx + lead - split, 0, 0xA0FFFFFF, false);
            g.text(font, cyan, nx + lead + split, 0, 0xA0FFFFFF, false);
        }
        if (moving) {
            letters(g, font, name, style, nx, time, outline);
        } else {
            g.text(font, name, nx, 0, 0xFFFFFFFF, false);
        }

        g.pose().popMatrix();

        /* Spotify banner above the name; a demo track stands in when nothing is playing. */
        /* Top edge of the name plate; banner and symbol stack above it. */
        float top = baseY - 8 + bob - 2f * scale;
        Spotify.Track real = Spotify.current();
        // Visibility option 2 hides the banner. A real track that is paused is also hidden when
        // the pause option is 0. With no track at all the demo always shows.
        boolean hidden = Modules.spotifyVisibility.index() == 2
                || !real.isEmpty() && !real.playing() && Modules.spotifyPause.index() == 0;
        if (!hidden) {
            Spotify.Track track = real.isEmpty() ? DEMO : real;
            boolean playing = track.playing();
            MutableComponent s = Component.empty().append(NametagStyle.icon(playing ? NametagStyle.MUSIC : NametagStyle.PAUSE));
            s.append(Component.literal(" " + track.title()).withColor(playing ? 0xE6E6EC : 0xB4B4BE));
            if (!track.artist().isEmpty()) {
                s.append(Component.literal(" – " + track.artist()).withColor(playing ? 0xA0A0AA : 0x8E8A96));
            }
            /* Optional progress bar with elapsed and total time below the song line. */
            boolean bar = track.hasProgress() && Modules.spotifyProgress.get();
            boolean eq = playing && Modules.spotifyEqualizer.get();
            int sw = font.width(s);
            // The banner is at least 96 px wide when the bar is shown. The equalizer adds 8 px for
            // its three bars after the text.
            int total = Math.max(sw + (eq ? 8 : 0), bar ? 96 : 0);
            int rowH = bar ? 22 : 12;
            float k = 0.85f;
            g.pose().pushMatrix();
            // Places the banner so its scaled bottom sits 2 px above top, at 85 % size.
            g.pose().translate(cx, top - 2f - rowH * k);
            g.pose().scale(k, k);
            int sx = -total / 2;
            // spotify green plate.
            plate(g, style.plate() == 3 ? 3 : Math.max(style.plate(), 1), sx - 3, -1, sx + total + 3, rowH - 2, GREEN);
            g.text(font, s, sx, 0, 0xFFFFFFFF, false);
            if (eq) {
                for (int i = 0; i < 3; i++) {
                    // Each bar is 2–7 px tall, with its own frequency and phase, and grows upward
                    // from y 8.
                    int h = 2 + Math.round(5f * Math.abs(Mth.sin(time * (5.2f + i * 1.7f) + i * 1.3f)));
                    g.fill(sx + sw + 3 + i * 2, 8 - h, sx + sw + 4 + i * 2, 8, GREEN);
                }
            }
            if (bar) {
                // For the demo, time 250 s gives 250 000 % 200 000 = 50 000 ms elapsed.
                int pos = track == DEMO ? (int) ((time * 1000f) % track.length()) : track.position();
                String elapsed = Spotify.Track.time(pos);
                String length = Spotify.Track.time(track.length());
                int timeColor = playing ? 0xFFB3B3B3 : 0xFF8E8A96;
                g.text(font, elapsed, sx, 11, timeColor, false);
                int tw = font.width(length);
                g.text(font, length, sx + total - tw, 11, timeColor, false);
                /* The bar spans the space between the two time labels. */
                int bx0 = sx + font.width(elapsed) + 4;
                int bx1 = sx + total - tw - 4;
                // For example, bx0 20, bx1 80 and a quarter played give a fill edge of 20 + 15 =
                // 35. The clamp keeps the edge inside the bar.
                int fill = bx0 + Math.round((bx1 - bx0) * Mth.clamp((float) pos / track.length(), 0f, 1f));
                g.fill(bx0, 14, bx1, 15, 0x45FFFFFF);
                g.fill(bx0, 14, fill, 15, playing ? GREEN : 0xFF8A8A92);
                // A 3 px white knob marks the current position.
                g.fill(fill - 1, 13, fill + 2, 16, 0xFFFFFFFF);
            }
            g.pose().popMatrix();
            // Moves top above the banner so the symbol stacks over it.
            top -= 2f + rowH * k;
        }

        // Symbol above the banner.
        ItemStack symbol = NametagRenderer.symbol(style.symbol());
        if (!symbol.isEmpty()) {
            // The 16 px item is centred on cx, 18 px above the current top, and bobs with the
            // name.
            g.item(symbol, cx - 8, Math.round(top - 18f + bob));
        }
    }

    /** Draws plate style {@code type} behind the box: 0 flat, 1 rounded, 2 rounded with highlight and accent line, others none. */
    private static void plate(GuiGraphicsExtractor g, int type, int x0, int y0, int x1, int y1, int accent) {
        switch (type) {
            case 0 -> g.fill(x0 + 1, y0 + 1, x1, y1 - 1, 0x40000000);
            case 1, 2 -> {
                // A faint copy offset 1 px serves as a drop shadow.
                Theme.round(g, x0 + 1, y0 + 1, x1 - x0, y1 - y0, 0x26000000);
                Theme.round(g, x0, y0, x1 - x0, y1 - y0, type == 2 ? 0x9A101016 : 0xA0000000);
                if (type == 2) {
                    g.fill(x0 + 2, y0, x1 - 2, y0 + 1, 0x2EFFFFFF);
                    // For type 2 the accent keeps its RGB and gets fixed alpha 0xB0 for the bottom
                    // line.
                    g.fill(x0 + 2, y1 - 1, x1 - 2, y1, (accent & 0x00FFFFFF) | 0xB0000000);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Scales each RGB channel by k and drops alpha, so the result is never negative. For example,
     * 0x3366FF with k 0.42 gives channels 21, 43, 107.
     */
    private static int darker(int rgb, float k) {
        int r = Math.round(((rgb >> 16) & 0xFF) * k);
        int gr = Math.round(((rgb >> 8) & 0xFF) * k);
        int b = Math.round((rgb & 0xFF) * k);
        return (r << 16) | (gr << 8) | b;
    }
}
