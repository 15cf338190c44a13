// Stand-in for the host game's class net.minecraft.client.renderer.texture.OverlayTexture: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.texture;

import de.welrovel.client.mixin.OverlayTextureAccessor;

// It answers the mod's accessor itself, so the tests, which load classes plainly, can call it too.
public class OverlayTexture implements AutoCloseable, OverlayTextureAccessor {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    private final DynamicTexture texture = new DynamicTexture(() -> "Entity Color Overlay", 16, 16, false);

    public OverlayTexture() {
        var pixels = texture.getPixels();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // the top rows tint hurt entities red, the rest fade to white
                pixels.setPixel(x, y, y < 8 ? 0xB2FF0000 : (int) ((1f - x / 15f * 0.75f) * 255f) << 24 | 0xFFFFFF);
            }
        }
        texture.upload();
    }

    @Override
    public DynamicTexture welrovel$texture() {
        return texture;
    }

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15f);
    }

    public static int v(boolean hurtOverlay) {
        return hurtOverlay ? RED_OVERLAY_V : WHITE_OVERLAY_V;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    /** Host side: the colour the overlay texture gives at these overlay coordinates. */
    public int colour(int overlayCoords) {
        return texture.getPixels().getPixel(overlayCoords & 0xFFFF, overlayCoords >>> 16);
    }

    @Override
    public void close() {
        texture.close();
    }
}
