package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.module.Modules;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Farben + Zeichen-Helfer (Crimson-Akzent). */
public final class Theme {
    public static final String NAME = "CrimeClient";
    /**
     * "?" when the welrovel mod container is not found.
     */
    public static final String VERSION = FabricLoader.getInstance().getModContainer("welrovel")
            .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");

    /** Logo-Textur. */
    public static final Identifier LOGO = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/crime/logo.png");
    /** Seitenverhältnis des Logos (Quellgröße der Textur). */
    public static final int LOGO_W = 1024;
    public static final int LOGO_H = 140;
    /** Icon-Textur. */
    public static final Identifier ICON = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/crime/icon.png");

    /** Raben-Textur der Titelszene. */
    public static final Identifier TITLE_RAVEN = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/crime/title_raven.png");
    public static final int TITLE_RAVEN_W = 768, TITLE_RAVEN_H = 542;
    /** Glüh-Textur der Titelszene. */
    public static final Identifier TITLE_GLOW = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/crime/title_glow.png");
    public static final int TITLE_GLOW_W = 256, TITLE_GLOW_H = 128;

    /** Namen der Akzent-Presets. */
    public static final String[] ACCENT_NAMES = {"Crimson", "Lila", "Glacier", "Toxic",
            "Gold", "Weiß", "Chroma", "Cyber Neon"};
    /** Akzentfarbe je Preset; {@link #CHROMA} wandert hier durch den Regenbogen. */
    private static final int[] ACCENTS = {
            Theme.CRIMSON, 0xFF9B6CFF, 0xFF38BDF8, 0xFF10B981,
            0xFFFFC23D, 0xFFF2F2F2, 0, 0xFFFF2BD6
    };
    /** Index des Regenbogen-Presets. */
    public static final int CHROMA = 6;
    /** Phasenversatz je Pixel: {@link #accentAt} rechnet {@code zeit − pos/WAVE_LENGTH}. */
    private static final float WAVE_LENGTH = 480f;

    /** Wählbare Farben; Index 0 folgt dem Akzent. */
    public static final String[] COLOR_NAMES = {"Akzent", "Weiß", "Rot", "Grün",
            "Blau", "Gelb", "Lila", "Schwarz"};
    /**
     * Order matches COLOR_NAMES; slot 0 is never read because color() handles index 0 first.
     */
    private static final int[] COLORS = {
            0,                    // Akzent — folgt jeder Spur, inkl. Chroma
            0xFFFFFFFF,           // Weiß
            0xFFFF3B3B,           // Rot
            0xFF3DDC84,           // Grün
            0xFF3FA2FF,           // Blau
            0xFFFFD23D,           // Gelb
            0xFFB06CFF,           // Lila
            0xFF000000
    };

    public static final int CRIMSON = 0xFFE8314A;
    public static final int BG = 0xF0121014;
    public static final int SURFACE = 0xFF1C191F;
    public static final int SURFACE_HOVER = 0xFF27232B;
    public static final int BORDER = 0xFF2E2A33;
    public static final int TEXT = 0xFFF2F0F5;
    public static final int TEXT_DIM = 0xFF8E8A96;
    public static final int HUD_BG = 0x8C000000;

    public static int accent() {
        return accentAt(0f);
    }

    public static int accent(int alpha) {
        // Swaps in alpha in place of the top byte; alpha is meant to be 0–255.
        return accent() & 0xFFFFFF | alpha << 24;
    }

    /** Farbe einer wählbaren Spur (Glow, HUD-Markierungen). */
    public static int color(int i, float seconds) {
        if (i == 0) return accentAt(seconds);
        // floorMod wraps negative indices too, e.g. -1 gives the last color.
        return COLORS[Math.floorMod(i, COLORS.length)];
    }

    /** {@code true}, wenn der Nutzer den Regenbogen-Akzent gewählt hat. */
    public static boolean chroma() {
        return Modules.accent != null && Modules.accent.index() == CHROMA;
    }

    /** Akzent aus Regler. Außerhalb der Chroma-Spur dasselbe für jeden Aufrufer; auf ihr wandert
     *  der Ton über der Schirmposition {@code pos} und fließt weiter. */
    public static int accentAt(float pos) {
        if (Modules.accent == null) return CRIMSON;
        int i = Modules.accent.index();
        // Indices past the end wrap around the preset list.
        if (i != CHROMA) return ACCENTS[i % ACCENTS.length];
        float period = Modules.chromaSpeed == null ? 6.0f : Modules.chromaSpeed.get();
        // Example: period 6 s turns the hue once every 6 s; pos 480 lags one full turn, so the
        // wave repeats every 480 px. Subtracting floor keeps the hue in [0, 1) even when turns is
        // negative.
        double turns = (System.nanoTime() / 1.0e9) / period - pos / WAVE_LENGTH;
        return 0xFF000000 | Mth.hsvToRgb((float) (turns - Math.floor(turns)), 0.72f, 1f);
    }

    /** Akzentfarbe an {@code pos} mit eigenem Alpha. */
    public static int accentAt(float pos, int alpha) {
        return accentAt(pos) & 0xFFFFFF | alpha << 24;
    }

    /** Bezugspunkt der Akzent-Welle für HUD-Elemente. */
    private static int hudOrigin;

    /**
     * x + y makes the wave run diagonally; this is shared state, so set it before the element's
     * hudAccent calls.
     */
    public static void hudOrigin(int x, int y) { hudOrigin = x + y; }

    /** Akzent eines HUD-Elements an seiner Position relativ zu {@link #hudOrigin}. */
    public static int hudAccent(int localX, int localY) {
        return accentAt(hudOrigin + localX + localY);
    }

    /** Rechteck mit abgeschnittenen Ecken (1 px, ohne AA — reicht für GUI-Pixel). */
    public static void round(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Two pixels or less leave no room to cut corners, so a plain fill is used.
        if (w <= 2 || h <= 2) { g.fill(x, y, x + w, y + h, color); return; }
        // Top row and bottom row skip one corner pixel on each side; the middle band fills the
        // full width.
        g.fill(x + 1, y, x + w - 1, y + 1, color);
        g.fill(x, y + 1, x + w, y + h - 1, color);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, color);
    }

    /** Rahmen als abgerundetes Rechteck (Hülle aus {@link #round}). */
    public static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x + 1, y, x + w - 1, y + 1, color);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // ── HUD-Flächen in der gewählten Form ─────────────────

    /** Grundfläche einer HUD-Box mit optionaler Leuchtkante. Respektiert das Hintergrund-Modul. */
    public static void hudBox(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // If the background module is missing, the box is still drawn.
        if (Modules.hudBackground != null && !Modules.hudBackground.enabled()) return;
        int s = Modules.hudShape == null ? 0 : Modules.hudShape.index();
        hudFill(g, x, y, w, h, s == 0 ? Theme.HUD_BG : s == 1 ? 0x78000000 : 0x5A141418);
        if (s == 0) return;
        int r = radius(s, h);
        // The edge spans only between the corner arcs.
        if (s == 2) g.fill(x + r, y, x + w - r, y + 1, 0x30FFFFFF);   // Leuchtkante oben
        else        g.fill(x + r, y + h - 1, x + w - r, y + h, 0x18FFFFFF);
    }

    /** Fläche in der gewählten Form, ohne Leuchtkante. */
    public static void hudFill(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        int s = Modules.hudShape == null ? 0 : Modules.hudShape.index();
        if (s == 0) { round(g, x, y, w, h, color); return; }
        int r = radius(s, h);
        // Zeilenweise nach innen gezogen — angenäherter Kreisbogen.
        for (int i = 0; i < r; i++) {
            // Samples the circle at the row centre. Example r = 4: insets 2, 1, 0, 0 for rows 0 to
            // 3.
            int inset = r - (int) Math.round(Math.sqrt(r * r - (r - i - 0.5) * (r - i - 0.5)));
            g.fill(x + inset, y + i,         x + w - inset, y + i + 1,         color);
            g.fill(x + inset, y + h - i - 1, x + w - inset, y + h - i,         color);
        }
        // The middle band starts below the arcs; the radius is at most h / 2, so top and bottom
        // arcs never overlap.
        g.fill(x, y + r, x + w, y + h - r, color);
    }

    private static int radius(int shape, int h) {
        // Example: shape 1 with h = 10 gives min(7, 5) = 5.
        return Math.min(shape == 1 ? 7 : 4, h / 2);
    }

    /** Text nur, wenn vorhanden; Schatten nach Modul-Einstellung. */
    public static void hudText(GuiGraphicsExtractor g, Font font,
                               String text, int x, int y, int color) {
        if (text.isEmpty()) return;
        // Shadow is on by default when the textShadow module is missing.
        g.text(font, text, x, y, color, Modules.textShadow == null || Modules.textShadow.enabled());
    }

    /** {@link #hudText}, mittig um {@code centerX} gesetzt. */
    public static void hudCentered(GuiGraphicsExtractor g, Font font,
                                   String text, int centerX, int y, int color) {
        hudText(g, font, text, centerX - font.width(text) / 2, y, color);
    }

    /** {@code true}, wenn die Farbe hell genug für dunklen Text ist. */
    public static boolean isLight(int argb) {
        int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Rec. 601 luma weights; above 170 of 255 counts as light.
        return 0.299 * r + 0.587 * gg + 0.114 * b > 170;
    }

    /** Lesbare Schriftfarbe auf einem Akzent-Hintergrund. */
    public static int onAccent(int accentArgb) { return isLight(accentArgb) ? 0xFF16141A : 0xFFFFFFFF; }

    /** Text zentriert zeichnen. Helle, voll deckende Farben bekommen einen Schatten. */
    public static void centered(GuiGraphicsExtractor g, Font font,
                                String text, int centerX, int y, int color) {
        // Only opaque light colors get a shadow.
        g.text(font, text, centerX - font.width(text) / 2, y, color,
                isLight(color) && (color >>> 24) == 0xFF);
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    public static int mix(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            // All four channels are mixed, alpha included. Example: mix(0xFF000000, 0xFFFFFFFF,
            // 0.5f) = 0xFF808080.
            r |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return r;
    }

    /** Glättet {@code current → target} exponentiell über {@code deltaSeconds}.
     *  Sind Animationen aus, gilt sofort das Ziel. */
    public static float approach(float current, float target, float speed, float deltaSeconds) {
        if (Anim.off()) return target;
        // Independent of frame rate. Example: speed 18 at 1/60 s closes about 26 % of the gap per
        // frame.
        return current + (target - current) * (1f - (float) Math.exp(-speed * deltaSeconds));
    }

    private Theme() {}
}
