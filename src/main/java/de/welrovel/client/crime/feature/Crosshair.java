package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Ein eigenes Fadenkreuz aus gefüllten Rechtecken, mit optionaler Kontur und
 * Trefferanzeige.
 */
public final class Crosshair {

    private Crosshair() {}

    /** Konturfarben: dunkel, bzw. hell für dunkle Fadenkreuze. */
    private static final int OUTLINE = 0xB0000000;
    private static final int OUTLINE_LIGHT = 0xB0FFFFFF;

    /**
     * Flat list of x0, y0, x1, y1 for up to 48 rectangles. It is refilled on each draw, and count
     * marks the used part.
     */
    private static final int[] RECTS = new int[48 * 4];
    private static int count;

    public static void draw(GuiGraphicsExtractor g) {
        int cx = g.guiWidth() / 2;
        int cy = g.guiHeight() / 2;
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float mark = Modules.crosshairHitMarker.get()
                ? CombatTracker.hitMarker(partialTick) : 0f;
        // Farbverlauf nach der Bildschirmposition des Kreuzes.
        draw(g, cx, cy, mark, cx + cy);
    }

    /** Gezeichnet um {@code (cx, cy)} — auch mitten im Fenster, fürs Vorschaubild. */
    public static void draw(GuiGraphicsExtractor g, int cx, int cy, float mark, float colorPos) {
        int size = Modules.crosshairSize.getInt();
        int gap = Modules.crosshairGap.getInt();
        // Von der Mitte aus strecken sich die Arme ungleich, damit jede Strichbreite
        // mittig am Zielpunkt bleibt: ungerade Maße halbieren sich nun einmal nicht
        // ganz.
        int t = Modules.crosshairThickness.getInt();
        int lo = -(t / 2);
        // For example, t = 3 gives lo = -1 and hi = 2, spanning cx-1..cx+1. t = 2 gives lo = -1
        // and hi = 1.
        int hi = lo + t;

        int shape = Modules.crosshairShape.index();
        count = 0;
        switch (shape) {
            case 1, 0, 4 -> { // Kreuzformen: 4 ohne oberen Arm, 1 mit Mittelpunkt
                // Each arm begins gap pixels beyond the edge of the centre bar and is size pixels
                // long.
                rect(cx + hi + gap, cy + lo, cx + hi + gap + size, cy + hi); // rechts
                rect(cx + lo - gap - size, cy + lo, cx + lo - gap, cy + hi); // links
                rect(cx + lo, cy + hi + gap, cx + hi, cy + hi + gap + size); // unten
                if (shape != 4) rect(cx + lo, cy + lo - gap - size, cx + hi, cy + lo - gap); // oben
                // Mittelpunkt
                if (shape == 1) rect(cx + lo, cy + lo, cx + hi, cy + hi);
            }
            // Dot shape: the centre square grown by one pixel on every side.
            case 2 -> rect(cx + lo - 1, cy + lo - 1, cx + hi + 1, cy + hi + 1);
            default -> {
                // Punktring: mehr Punkte bei größerem Radius, höchstens so viele,
                // wie RECTS fasst.
                float r = circleRadius();
                // About 5 dots per pixel of radius, at least 12, at most 48. Size 4 gives r = 5
                // and 25 dots.
                int dots = Math.min(RECTS.length / 4,
                        Math.max(12, Math.round(r * 5)));
                for (int i = 0; i < dots; i++) {
                    // Evenly spaced around the full circle (2π).
                    float a = i * Mth.TWO_PI / dots;
                    int x = cx + Math.round(Mth.cos(a) * r);
                    int y = cy + Math.round(Mth.sin(a) * r);
                    rect(x + lo, y + lo, x + hi, y + hi);
                }
            }
        }

        // Kontur und Kreuz greifen auf dieselben Rechtecke zurück.
        int color = Theme.color(Modules.crosshairColor.index(), colorPos);
        boolean outline = Modules.crosshairOutline.get();
        if (outline) {
            // Helle Kontur für dunkle Farben, sonst dunkle.
            int r = color >> 16 & 0xFF;
            int gr = color >> 8 & 0xFF;
            int b = color & 0xFF;
            // Brightness by the usual 0.299/0.587/0.114 weights. Below 60 of 255, the colour
            // counts as dark and gets the light outline.
            int edge = (0.299 * r + 0.587 * gr + 0.114 * b) < 60 ? OUTLINE_LIGHT : OUTLINE;
            // All outlines are drawn before any fill, so fills cover where the outlines of
            // neighbouring rectangles overlap.
            for (int i = 0; i < count; i += 4) {
                g.fill(RECTS[i] - 1, RECTS[i + 1] - 1, RECTS[i + 2] + 1, RECTS[i + 3] + 1, edge);
            }
        }
        for (int i = 0; i < count; i += 4) {
            g.fill(RECTS[i], RECTS[i + 1], RECTS[i + 2], RECTS[i + 3], color);
        }

        if (mark > 0) {
            // mark scales the alpha: 255 at full strength for the white line.
            int white = Math.round(mark * 255) << 24 | 0xFFFFFF;
            // The dark outline peaks at alpha 176 (0xB0), matching OUTLINE.
            int dark = Math.round(mark * 176) << 24;
            // Die Markierung sitzt als Diagonalen in den vier Ecken, nicht auf
            // den Armen des Kreuzes.
            int from = markerFrom();
            // Each diagonal is 4 pixels long, from "from" to from + 3.
            int to = from + 3;
            for (int sx = -1; sx <= 1; sx += 2) {
                for (int sy = -1; sy <= 1; sy += 2) {
                    if (outline) {
                        // Dunkle Kontur um die Diagonale.
                        for (int i = from - 1; i <= to; i++) {
                            // Pixels beside each step, plus one before and one after the line,
                            // form its outline.
                            pixel(g, cx + sx * (i + 1), cy + sy * i, dark);
                            pixel(g, cx + sx * i, cy + sy * (i + 1), dark);
                        }
                        pixel(g, cx + sx * (from - 1), cy + sy * (from - 1), dark);
                        pixel(g, cx + sx * (to + 1), cy + sy * (to + 1), dark);
                    }
                    for (int i = from; i <= to; i++) {
                        pixel(g, cx + sx * i, cy + sy * i, white);
                    }
                }
            }
        }
    }

    /** Ein einzelner Pixel — das feinste ein Rechteck zeichnen kann. */
    private static void pixel(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }

    /** Größte Ausdehnung der Form von der Mitte aus, mit Kontur. */
    public static int shapeExtent() {
        int t = Modules.crosshairThickness.getInt();
        // Equals hi in draw: -(t / 2) + t is the same as t - t / 2.
        int hi = t - t / 2;
        int outline = Modules.crosshairOutline.get() ? 1 : 0;
        return switch (Modules.crosshairShape.index()) {
            case 0, 1, 4 -> hi + Modules.crosshairGap.getInt()
                    + Modules.crosshairSize.getInt() + outline;
            case 2 -> hi + 1 + outline;
            default -> Math.round(circleRadius()) + hi + outline;
        };
    }

    /** Wie {@link #shapeExtent()}, mit der ausgefahrenen Trefferanzeige. */
    public static int extent() {
        int marker = Modules.crosshairHitMarker.get()
                ? markerFrom() + 4 + (Modules.crosshairOutline.get() ? 1 : 0) : 0;
        return Math.max(shapeExtent(), marker);
    }

    /** Ab welchem Abstand die Trefferanzeige sitzt. */
    private static int markerFrom() {
        int t = Modules.crosshairThickness.getInt();
        int hi = t - t / 2;
        // On the ring, a point on the diagonal lies r/√2 out on each axis. For r = 5, that is 4
        // (from 3.54) + 2 + hi.
        return switch (Modules.crosshairShape.index()) {
            default -> Modules.crosshairGap.getInt() + 3;
            case 2 -> hi + 3;
            // Beim Punktring sitzt die Anzeige knapp außerhalb des Rings auf der
            // Diagonale.
            case 3 -> Math.round(circleRadius() / Mth.SQRT_OF_TWO) + 2 + hi;
        };
    }

    /** Radius des Punktrings. */
    private static float circleRadius() {
        return Modules.crosshairSize.getInt() + 1;
    }

    /**
     * Appends one rectangle. Once the buffer is full, further rectangles are dropped silently. The
     * cross needs at most 5, and the ring's dot count is capped to fit.
     */
    private static void rect(int x0, int y0, int x1, int y1) {
        // Was nicht mehr in RECTS passt, wird verworfen.
        if (count + 4 > RECTS.length) return;
        RECTS[count++] = x0;
        RECTS[count++] = y0;
        RECTS[count++] = x1;
        RECTS[count++] = y1;
    }
}
