package de.welrovel.client.crime.gui.glass;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * The glass backdrop: a dark vertical gradient carrying a fixed, twinkling
 * starfield, drifting aurora ribbons and a low-poly mountain range along the
 * bottom edge. Everything is dimmed while a world shows through. The aurora
 * follows {@code glassSky}: uncolored it is a faint white, colored it uses
 * three tinted bands.
 */
public final class GlassBackground {

    private static final int STARS = 170;
    private static final float[] STAR_X = new float[STARS];
    private static final float[] STAR_Y = new float[STARS];
    private static final float[] STAR_P = new float[STARS];
    private static final int[] COLORS = {0x5CFFB0, 0x3FB8FF, 0xA070FF};

    static {
        // Fixed stars from a deterministic LCG; the vertical position is
        // skewed toward the top of the screen.
        long seed = 77;
        for (int i = 0; i < STARS; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // The top 16 bits of the 48-bit shift (bits 40..55) become a fraction in [0, 1); the
            // low bits of this LCG repeat quickly and are not used.
            STAR_X[i] = (seed >>> 40 & 0xFFFF) / 65536f;
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // pow(·, 1.4) pulls values toward 0, the top of the screen, and ×0.8 keeps every star
            // in the upper 80%: 0.5 becomes 0.379 × 0.8 ≈ 0.30.
            STAR_Y[i] = (float) Math.pow((seed >>> 40 & 0xFFFF) / 65536f, 1.4) * 0.8f;
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            STAR_P[i] = (seed >>> 40 & 0xFFFF) / 65536f;
        }
    }

    private GlassBackground() {}

    /** Whether the sky is drawn in color ({@code glassSky} set to its second option). */
    public static boolean colorSky() {
        return Modules.glassSky != null && Modules.glassSky.index() == 1;
    }

    /** Paints the sky, stars, aurora ribbons, mountains and fading edges. */
    public static void draw(final GuiGraphicsExtractor g, final int w, final int h) {
        final boolean world = Minecraft.getInstance().level != null;
        // Wrapping at one hour keeps t below 3600, so the float sine arguments keep enough
        // precision for smooth motion.
        final float t = (System.currentTimeMillis() % 3_600_000L) / 1000f;
        final float o = world ? 0.72f : 1f; // dimmed while the world shows through
        // 1 — the sky: dark vertical gradient.
        g.fillGradient(0, 0, w, h,
                GlassStyle.alpha(0xFF0D0D12, o), GlassStyle.alpha(0xFF050506, o));
        // 2 — the twinkling starfield.
        for (int i = 0; i < STARS; i++) {
            // Each star twinkles at its own rate of 0.6..2.0 rad/s with its own phase. tw spans
            // −0.1..1, so stars go fully dark for a moment.
            final float tw = 0.45f + 0.55f * (float) Math.sin(t * (0.6f + STAR_P[i] * 1.4f) + STAR_P[i] * 40f);
            // Stars with STAR_P above 0.85 reach alpha 200 instead of 110. The 2px stars below
            // (above 0.93) are always among these bright ones.
            final int a = (int) (Math.max(0f, tw) * (STAR_P[i] > 0.85f ? 200 : 110) * o);
            final int x = (int) (STAR_X[i] * w);
            final int y = (int) (STAR_Y[i] * h);
            final int size = STAR_P[i] > 0.93f ? 2 : 1;
            g.fill(x, y, x + size, y + size, a << 24 | 0xFFFFFF);
        }
        // 3 — the aurora: sine ribbons; tinted bands only when colored, white otherwise.
        final boolean color = colorSky();
        // About 160 columns across, never narrower than 2px; w = 960 gives step 6.
        final int step = Math.max(2, w / 160);
        for (int b = 0; b < 3; b++) {
            final int rgb = color ? COLORS[b] : 0xFFFFFF;
            final float strength = (color ? 0.20f : 0.085f) * (b == 1 ? 1f : 0.75f) * o;
            for (int x = 0; x < w; x += step) {
                final float fx = (float) x / w;
                final float cy = h * (0.30f + b * 0.05f + 0.07f * (float) Math.sin(fx * 6.3f + t * 0.12f + b * 2.1f));
                final float len = h * (0.16f + 0.07f * (float) Math.sin(fx * 10.7f - t * 0.18f + b));
                final float wave = 0.5f + 0.5f * (float) Math.sin(fx * 23f + t * 0.35f + b * 1.7f)
                        * (float) Math.sin(fx * 7.1f - t * 0.21f + b);
                // Alpha ramps from 0 at either side to full at 20% in; fx = 0.1 gives 0.5.
                final float edge = Math.min(1f, Math.min(fx, 1f - fx) * 5f); // soft side fade
                // wave lies in 0..1. Squaring it sharpens the ribbons into distinct bright folds.
                final int a = (int) (wave * wave * strength * edge * 255f);
                if (a > 0) {
                    final int top = (int) (cy - len);
                    final int mid = (int) cy;
                    final int bottom = (int) (cy + len * 0.35f);
                    // Both halves start and end at the band color with zero alpha, so a ribbon
                    // fades up to cy and back out. The lower fade is only 0.35 of len.
                    g.fillGradient(x, top, x + step, mid, rgb, a << 24 | rgb);
                    g.fillGradient(x, mid, x + step, bottom, a << 24 | rgb, rgb);
                }
            }
        }
        // 4 — the low-poly mountain ribbon (4:1) tiled across the bottom,
        // followed by a dark fade over the lower band.
        final int mh = Math.max(h / 3, w / 4);
        // mw = 4 × mh keeps the 1024×256 texture's 4:1 shape. For h = 480, w = 854: mh = 213, mw =
        // 852, my = 321, so the bottom 53px of each tile hangs below the screen.
        final int mw = mh * 4;
        final int my = h - mh * 3 / 4;
        final int tint = GlassStyle.alpha(0xFFFFFFFF, world ? 0.8f : 1f);
        // The last tile may extend past w.
        for (int x = 0; x < w; x += mw) {
            g.blit(RenderPipelines.GUI_TEXTURED, GlassStyle.MOUNTAINS, x, my,
                    0, 0, mw, mh, 1024, 256, 1024, 256, tint);
        }
        // A near-opaque fade over the bottom sixth.
        g.fillGradient(0, h - h / 6, w, h, 0x00000000, GlassStyle.alpha(0xD0030304, o));
        // 5 — fade at the top.
        g.fillGradient(0, 0, w, h / 5, GlassStyle.alpha(0x60000000, o), 0);
    }
}
