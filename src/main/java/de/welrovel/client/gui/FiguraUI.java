package de.welrovel.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Figura-styled GUI helpers: a drifting tiled background and nine-sliced
 * panels, buttons, outlines and text fields.
 */
public final class FiguraUI {

    public static final Identifier BACKGROUND =
        tex("background");
    public static final Identifier PANEL =
        tex("panels_background");
    public static final Identifier BUTTON =
        tex("button");
    public static final Identifier OUTLINE =
        tex("outline");
    public static final Identifier OUTLINE_FILL =
        tex("outline_fill");
    public static final Identifier TEXT_FIELD =
        tex("text_field");
    public static final Identifier TOOLTIP =
        tex("tooltip");
    public static final Identifier ACTION_WHEEL =
        tex("action_wheel");

    /** Accent and text colors. */
    public static final int ACCENT = 0xFF8E7CF0;
    public static final int TEXT = 0xFFF1EEFF;
    public static final int TEXT_DIM = 0xFFA49DC4;

    private FiguraUI() {}

    /**
     * Every sheet lives under the welrovel namespace in textures/gui/figura, named by its
     * file stem without ".png".
     */
    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("welrovel",
            "textures/gui/figura/" + name + ".png");
    }

    /** When non-negative, used instead of the current time for the background. */
    public static long pinnedMillis = -1;

    /** Background time in 50 ms steps, wrapping every 128 s. */
    public static float backgroundTime() {
        // A pinned value freezes the background at that instant instead of following the clock.
        long ms = pinnedMillis >= 0 ? pinnedMillis : System.currentTimeMillis();
        // The result runs from 0 up to 2560; for example, 1,000 ms gives 20. The 128 s wrap yields
        // an offset of 1280 px, exactly 20 tiles, so the drift restarts without a visible jump.
        return (ms % 128_000) / 50.0f;
    }

    /**
     * Draws the full-screen tiled background, then dims it a little so
     * menu text stays readable.
     */
    public static void background(GuiGraphicsExtractor g, int width, int height,
                                  float time) {
        // It drifts down-right
        int off = (int) (time * 0.5f) % 64;
        // The loop starts one tile before the origin and runs one tile past the edge, so an offset
        // of 0 to 63 never leaves an uncovered strip.
        for (int x = -64; x < width + 64; x += 64) {
            for (int y = -64; y < height + 64; y += 64) {
                g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, x + off,
                    y + off, 0, 0, 64, 64, 64, 64, 64, 64, 0xFFFFFFFF);
            }
        }
        // Light dimming at the top, stronger at the bottom
        g.fillGradient(0, 0, width, height, 0x10000000, 0x70000000);
    }

    /**
     * Draws a texture stretched to (w,h) while keeping its {@code border}-pixel
     * frame unscaled: corners stay crisp, edges and center stretch. {@code u,v}
     * is the texture origin, {@code rw,rh} the region size, {@code texW,texH}
     * the sheet dimensions.
     */
    public static void sliced(GuiGraphicsExtractor g, Identifier tex, int x, int y,
                              int w, int h, int u, int v, int rw, int rh,
                              int texW, int texH, int border, int color) {
        // The frame shrinks when the box is smaller than two borders; for example, border 8 and h
        // 10 give b 5. The source still reads full-size corners, so they get squashed.
        int b = Math.min(border, Math.min(w, h) / 2);
        int midW = w - 2 * b;
        int midH = h - 2 * b;
        int srcMidW = rw - 2 * border;
        int srcMidH = rh - 2 * border;

        int[] xs = {x, x + b, x + w - b};
        int[] ws = {b, midW, b};
        int[] us = {u, u + border, u + rw - border};
        int[] sws = {border, srcMidW, border};
        int[] ys = {y, y + b, y + h - b};
        int[] hs = {b, midH, b};
        int[] vs = {v, v + border, v + rh - border};
        int[] shs = {border, srcMidH, border};

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // When w or h is exactly 2*b, the middle row or column has zero size and is not
                // drawn.
                if (ws[i] <= 0 || hs[j] <= 0) {
                    continue;
                }
                g.blit(RenderPipelines.GUI_TEXTURED, tex, xs[i], ys[j], us[i],
                    vs[j], ws[i], hs[j], sws[i], shs[j], texW, texH, color);
            }
        }
    }

    /** A dark panel from the 24x24 sheet with an 8 px frame. */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h,
                             int color) {
        sliced(g, PANEL, x, y, w, h, 0, 0, 24, 24, 24, 24, 8, color);
    }

    /** A button: 16x16 cells on a 48x32 sheet, state selects the column. */
    public static void button(GuiGraphicsExtractor g, int x, int y, int w, int h,
                              int state, int color) {
        // State picks column 0, 1 or 2; only the top 16 px row of the 32 px sheet is used.
        sliced(g, BUTTON, x, y, w, h, state * 16, 0, 16, 16, 48, 32, 5,
            color);
    }

    /** An outlined box from the 16x16 outline sheet. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h,
                               int color) {
        sliced(g, OUTLINE, x, y, w, h, 0, 0, 16, 16, 16, 16, 5,
            color);
    }

    /** The same outline with a filled center. */
    public static void outlineFill(GuiGraphicsExtractor g, int x, int y, int w,
                                   int h, int color) {
        sliced(g, OUTLINE_FILL, x, y, w, h, 0, 0, 16, 16, 16, 16, 5,
            color);
    }

    /** 16x16 cells on a 48x16 sheet, 5 px frames; focused uses the second cell. */
    public static void textField(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                 boolean focused) {
        sliced(g, TEXT_FIELD, x, y, w, h, focused ? 16 : 0, 0, 16, 16, 48, 16, 5,
            0xFFFFFFFF);
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are excluded, so boxes placed side by side never both claim a
        // point.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** Multiply a color's RGB channels, clamping to white. */
    public static int shade(int argb, float f) {
        // Alpha is kept as-is. For example, 0xF0 times 1.2 is 288 and clamps to 255, while 0x8E
        // times 1.2 becomes 170.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int gr = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }
}
