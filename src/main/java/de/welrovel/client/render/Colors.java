package de.welrovel.client.render;

public final class Colors {

    private Colors() {
    }

    /** Packs 0..255 alpha and an 0xRRGGBB value into ARGB. */
    public static int argb(int alpha, int rgb) {
        // Bits of alpha above 0xFF and of rgb above 0xFFFFFF are masked off.
        return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    /** Linear blend between two ARGB values. */
    public static int lerp(int from, int to, float t) {
        // Out-of-range t is clamped, so t = 2 returns to.
        t = Math.clamp(t, 0.0f, 1.0f);

        // The int cast truncates, e.g. blending 0 to 255 at t = 0.5 gives 127.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Three-stop gradient from {@code a} to {@code c} through {@code b}. */
    public static int gradient(int a, int b, int c, float t) {
        // At exactly t = 0.5 the second branch returns b.
        return t < 0.5f
                ? lerp(a, b, t * 2.0f)
                : lerp(b, c, (t - 0.5f) * 2.0f);
    }

    /** Darkens (factor &lt; 1) or lightens (factor &gt; 1) an ARGB color, keeping alpha. */
    public static int shade(int argb, float factor) {
        // Only the upper end is capped at 255.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((argb & 0xFF) * factor));

        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Same RGB, different alpha (0..255). */
    public static int withAlpha(int argb, int alpha) {
        return ((alpha & 0xFF) << 24) | (argb & 0xFFFFFF);
    }
}
