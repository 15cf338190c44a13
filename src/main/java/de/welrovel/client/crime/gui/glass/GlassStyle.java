package de.welrovel.client.crime.gui.glass;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * The shared drawing toolkit of the glass UI: translucent rounded surfaces
 * built from generated corner textures, the icon atlas, and small helpers
 * for colors, text and hit testing.
 */
public final class GlassStyle {

    /** The glyph atlas: 8 cells per row, 3 rows, 48px cells. */
    public static final Identifier ICONS = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/glass/icons.png");

    /** The low-poly mountain ribbon: 1024×256. */
    public static final Identifier MOUNTAINS = Identifier.fromNamespaceAndPath(
            "welrovel", "textures/gui/glass/mountains.png");

    // — palette (ARGB) —

    public static final int TEXT = 0xFFEDEDF0;
    public static final int TEXT_DIM = 0xFF9A9AA2;
    public static final int TEXT_FAINT = 0xFF6A6A72;
    public static final int PANEL = 0xB80B0B0F;
    public static final int CARD = 0xA0141418;
    public static final int CARD_HOVER = 0xB8222228;
    public static final int EDGE = 0x3CFFFFFF;
    public static final int EDGE_HOVER = 0xA0FFFFFF;
    public static final int SHARD = 0xFFBFE2FF;
    public static final int GAIN = 0xFF7BE38F;
    public static final int LOSS = 0xFFFF7A7A;
    public static final int GOLD = 0xFFE8C46A;

    /** Glyph indices: column = index % 8, row = index / 8. */
    public static final int SHIELD = 0, HUD = 1, WAND = 2, CHEVRONS = 3, SLIDERS = 4,
            PERSON = 5, SEARCH = 6, PEOPLE = 7, LAYERS = 8, BACK = 9, GEAR = 10,
            LOCK = 11, DIAMOND = 12, CARD_ICON = 13, BOLT = 14, PALETTE = 15,
            STAR = 16, CHECK = 17, CROSS = 18, LEFT = 19, RIGHT = 20, PICTURE = 21,
            MOON = 22, GIFT = 23;

    /**
     * CELL must be at least MAX_R so every corner of every radius fits inside its cell.
     */
    private static final int MAX_R = 12, CELL = 16;
    private static final Identifier CORNERS = Identifier.fromNamespaceAndPath("welrovel", "glass/corners");
    private static boolean cornersReady;

    private GlassStyle() {}

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Scales the alpha channel of an ARGB color (50% opacity → {@code 0.5f}). */
    public static int alpha(final int color, final float f) {
        // >>> reads alpha unsigned, and f is clamped to 0..1; alpha 0x80 with 0.5 gives 0x40.
        final int a = Math.round((color >>> 24) * Math.max(0f, Math.min(1f, f)));
        return a << 24 | color & 0x00FFFFFF;
    }

    /** Linear blend of two ARGB colors, channel-wise including alpha. */
    public static int mix(final int a, final int b, final float t) {
        final float p = Math.max(0f, Math.min(1f, t));
        int r = 0;
        // Four 8-bit channels, alpha included at shift 24. mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives
        // 0xFF808080, since 127.5 rounds up.
        for (int s = 0; s < 32; s += 8) {
            final int ca = a >>> s & 0xFF, cb = b >>> s & 0xFF;
            r |= Math.round(ca + (cb - ca) * p) << s;
        }
        return r;
    }

    // — the corner atlas: two sets of four corner cells (fill, edge ring),
    // one row per radius 1..MAX_R, 16px cells, built once from 4×4
    // supersampled coverage —

    private static void corners() {
        if (cornersReady) return;
        cornersReady = true;
        // 8 cells across (4 fill corners, then 4 edge corners) by one 16px row per radius:
        // 128×192.
        final NativeImage image = new NativeImage(CELL * 8, CELL * MAX_R, true);
        for (int r = 1; r <= MAX_R; r++) {
            for (int dy = 0; dy < r; dy++) {
                for (int dx = 0; dx < r; dx++) {
                    int in = 0;
                    // Coverage of this pixel by a circle of radius r centered at (r, r), the inner
                    // corner, counting 4×4 subsamples.
                    for (int sy = 0; sy < 4; sy++)
                        for (int sx = 0; sx < 4; sx++)
                            if (Math.hypot(dx + (sx + 0.5) / 4 - r, dy + (sy + 0.5) / 4 - r) <= r)
                                in++;
                    // Distance from the pixel center to the circle center, used for the rim.
                    final double d = Math.hypot(dx + 0.5 - r, dy + 0.5 - r);
                    // 0..16 samples map to alpha 0..255; 8 samples give 127.
                    final int fill = in * 255 / 16;
                    // Alpha peaks where the pixel center lies exactly r - 0.5 out and falls to 0
                    // one pixel either side, giving a 1px ring.
                    final int edge = (int) Math.round(Math.max(0,
                            Math.min(1, 1 - Math.abs(d - (r - 0.5)))) * 255);
                    final int row = (r - 1) * CELL;
                    // The top-left result is mirrored into the other corners: k = 1 flipped
                    // horizontally, 2 vertically, 3 both. This order must match the k values used
                    // by rounded and outline.
                    final int[] xs = {dx, r - 1 - dx, dx, r - 1 - dx};
                    final int[] ys = {dy, dy, r - 1 - dy, r - 1 - dy};
                    for (int k = 0; k < 4; k++) {
                        // White with coverage in alpha, so the blit tint supplies the color.
                        image.setPixel(k * CELL + xs[k], row + ys[k], fill << 24 | 0xFFFFFF);
                        // Edge values below 6 are dropped so faint rim pixels stay clear.
                        image.setPixel((4 + k) * CELL + xs[k], row + ys[k],
                                (edge < 6 ? 0 : edge) << 24 | 0xFFFFFF);
                    }
                }
            }
        }
        Minecraft.getInstance().getTextureManager()
                .register(CORNERS, new DynamicTexture(() -> "CrimeClient glass corners", image));
    }

    /** Blits one corner cell of the given set, tinted with {@code color}. */
    private static void corner(final GuiGraphicsExtractor g, final int set, final int k,
                               final int x, final int y, final int r, final int color) {
        // Takes the r×r region at 1:1 from row r - 1; set 0 is fill, set 1 is edge.
        g.blit(RenderPipelines.GUI_TEXTURED, CORNERS, x, y,
                (set * 4 + k) * CELL, (r - 1) * CELL, r, r, r, r, CELL * 8, CELL * MAX_R, color);
    }

    /** Fills a rounded rectangle with {@code color}. */
    public static void rounded(final GuiGraphicsExtractor g, final int x, final int y,
                               final int w, final int h, final int r, final int color) {
        // The radius is limited to MAX_R and to half the shorter side so corners never overlap: w
        // = 20, h = 8, r = 6 gives 4. Zero or negative falls back to a plain rectangle.
        final int cr = Math.max(0, Math.min(Math.min(r, MAX_R), Math.min(w, h) / 2));
        if (cr == 0) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        corners();
        // Cross + the four fill corners.
        g.fill(x, y + cr, x + w, y + h - cr, color);
        // The top and bottom strips stop cr short of each side and the middle band only spans
        // between them. No pixel is filled twice, so translucent colors show no darker seams.
        g.fill(x + cr, y, x + w - cr, y + cr, color);
        g.fill(x + cr, y + h - cr, x + w - cr, y + h, color);
        corner(g, 0, 0, x, y, cr, color);
        corner(g, 0, 1, x + w - cr, y, cr, color);
        corner(g, 0, 2, x, y + h - cr, cr, color);
        corner(g, 0, 3, x + w - cr, y + h - cr, cr, color);
    }

    /** Draws a one-pixel rounded outline in {@code color}. */
    public static void outline(final GuiGraphicsExtractor g, final int x, final int y,
                               final int w, final int h, final int r, final int color) {
        final int cr = Math.max(0, Math.min(Math.min(r, MAX_R), Math.min(w, h) / 2));
        g.fill(x + cr, y, x + w - cr, y + 1, color);
        g.fill(x + cr, y + h - 1, x + w - cr, y + h, color);
        g.fill(x, y + cr, x + 1, y + h - cr, color);
        g.fill(x + w - 1, y + cr, x + w, y + h - cr, color);
        if (cr == 0) return;
        corners();
        corner(g, 1, 0, x, y, cr, color);
        corner(g, 1, 1, x + w - cr, y, cr, color);
        corner(g, 1, 2, x, y + h - cr, cr, color);
        corner(g, 1, 3, x + w - cr, y + h - cr, cr, color);
    }

    /** A glass container: panel fill, a top highlight, a light border. */
    public static void panel(final GuiGraphicsExtractor g, final int x, final int y, final int w, final int h) {
        panel(g, x, y, w, h, 8, PANEL, EDGE);
    }

    /** {@link #panel(GuiGraphicsExtractor, int, int, int, int)} with custom
     * radius and colors. */
    public static void panel(final GuiGraphicsExtractor g, final int x, final int y,
                             final int w, final int h, final int r, final int fill, final int edge) {
        rounded(g, x, y, w, h, r, fill);
        // The highlight is inset by r so it stays off the corners, and is at most 24px or a third
        // of the height.
        g.fillGradient(x + r, y + 1, x + w - r, y + Math.min(h / 3, 24), 0x10FFFFFF, 0x00FFFFFF);
        outline(g, x, y, w, h, r, edge);
    }

    /** A card surface; hover lightens it, selection brightens the border. */
    public static void card(final GuiGraphicsExtractor g, final int x, final int y,
                            final int w, final int h, final float hover, final boolean selected) {
        rounded(g, x, y, w, h, 5, mix(CARD, CARD_HOVER, hover));
        outline(g, x, y, w, h, 5, selected ? 0xD0FFFFFF : mix(0x26FFFFFF, 0x70FFFFFF, hover));
    }

    /** A button-sized glass capsule (hover fill, border brightening). */
    public static void button(final GuiGraphicsExtractor g, final int x, final int y,
                              final int w, final int h, final float hover,
                              final boolean selected, final boolean active) {
        final int r = Math.min(6, h / 3);
        final int fill = selected ? mix(0x70505058, 0x90606068, hover)
                : mix(0x60101014, 0x90303036, hover);
        final int edge = !active ? 0x22FFFFFF
                : selected ? 0xE0FFFFFF : mix(0x60FFFFFF, 0xE0FFFFFF, hover);
        rounded(g, x, y, w, h, r, fill);
        // The inner glow is inset 1px with radius r - 1 so it stays concentric with the border.
        if (hover > 0.01f) outline(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, r - 1),
                alpha(0x40FFFFFF, hover));
        outline(g, x, y, w, h, r, edge);
    }

    /** Draws atlas glyph {@code index} ({@code 0..}{@value #GIFT}) in a {@code size²} box. */
    public static void icon(final GuiGraphicsExtractor g, final int index,
                            final int x, final int y, final int size, final int color) {
        // Index 9 maps to u = 48, v = 48. The 48×48 cell is scaled into size×size.
        final int u = index % 8 * 48, v = index / 8 * 48;
        g.blit(RenderPipelines.GUI_TEXTURED, ICONS, x, y, u, v, size, size, 48, 48, 8 * 48, 3 * 48, color);
    }

    /** The glass switch: a pill with a sliding knob. {@code t} is the animated
     * on-ness (0 off, 1 on) so the caller drives the motion. */
    public static void toggle(final GuiGraphicsExtractor g, final int x, final int y, final float t) {
        rounded(g, x, y, 22, 12, 6, mix(0xFF141418, 0xFF5C5C64, t));
        outline(g, x, y, 22, 12, 6, mix(0x50FFFFFF, 0xB0FFFFFF, t));
        // The knob travels 10px: a 22px pill minus the 8px knob and 2px margins on each side. t =
        // 0.5 gives +5.
        final int kx = x + 2 + Math.round(10 * t);
        rounded(g, kx, y + 2, 8, 8, 4, mix(0xFF606068, 0xFFFFFFFF, t));
    }

    /** The glass progress bar: a slim track with a light fill. */
    public static void bar(final GuiGraphicsExtractor g, final int x, final int y,
                           final int w, final float progress) {
        rounded(g, x, y, w, 3, 1, 0x30FFFFFF);
        // Progress is clamped to 0..1. A width that rounds to 0 draws no fill.
        final int f = Math.round(w * Math.max(0f, Math.min(1f, progress)));
        if (f > 0) rounded(g, x, y, f, 3, 1, 0xFFF2F2F5);
    }

    /** A small rounded label with a border. Returns the pill width. */
    public static int pill(final GuiGraphicsExtractor g, final int x, final int y,
                           final String text, final int textColor, final int edge) {
        // 4px of padding on each side of the text.
        final int w = font().width(text) + 8;
        rounded(g, x, y, w, 11, 4, 0xB0101014);
        outline(g, x, y, w, 11, 4, edge);
        g.text(font(), text, x + 4, y + 2, textColor, false);
        return w;
    }

    /** Thousands-separated number ("12,480"). */
    public static String number(final long n) {
        // Locale.ROOT keeps the separator a comma whatever the default locale is.
        return String.format(Locale.ROOT, "%,d", n);
    }

    /** Draws {@code text} horizontally centered at {@code cx} and scaled by
     * {@code scale}. */
    public static void bigText(final GuiGraphicsExtractor g, final String text,
                               final float cx, final float y, final float scale, final int color) {
        g.pose().pushMatrix();
        // Translating before scaling keeps cx and y in unscaled coordinates; the text width is
        // scaled to center it.
        g.pose().translate(cx - font().width(text) * scale / 2f, y);
        g.pose().scale(scale, scale);
        g.text(font(), text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    public static boolean inside(final double mx, final double my, final int x, final int y,
                                 final int w, final int h) {
        // Half-open: the right and bottom edges are outside, matching the extent of fill(x, y, x +
        // w, y + h).
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

}
