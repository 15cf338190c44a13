package de.welrovel.client.crime.feature;

import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.OverlayTextureAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * Keeps the hurt entity flash in the theme colour. The hurt rows of the shared
 * overlay texture are repainted with the chosen colour, so each hit flashes in the
 * theme instead of plain red. With the module off the vanilla hit colour is painted
 * back.
 */
public final class HitColor {
    /** The vanilla hurt tint (semi-transparent red) the overlay carries on start-up. */
    private static final int VANILLA = 0xB2FF0000;
    /**
     * Starts at the vanilla value, so nothing is repainted until the wanted colour differs.
     */
    private static int painted = VANILLA;

    private HitColor() {
    }

    /** The colour the hurt flash should show right now. */
    private static int wanted() {
        if (Modules.hitColor == null || !Modules.hitColor.enabled()) {
            return VANILLA;
        }
        // Uses the theme's RGB with vanilla's 0xB2 alpha, so the flash keeps its usual opacity.
        return Theme.color(Modules.hitColorChoice.index(), 0f) & 0x00FFFFFF | 0xB2000000;
    }

    /** Repaints the overlay's hurt rows when the wanted colour changed. */
    public static void update() {
        int color = wanted();
        Minecraft mc = Minecraft.getInstance();
        // painted is only updated after an upload. An early return here leaves the repaint pending
        // for the next call.
        if (color == painted || mc == null || mc.gameRenderer == null) {
            return;
        }
        DynamicTexture texture = ((OverlayTextureAccessor) mc.gameRenderer.overlayTexture()).welrovel$texture();
        NativeImage pixels = texture.getPixels();
        if (pixels == null) {
            return;
        }
        // Fills 16 by 8 texels, the hurt rows.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                pixels.setPixel(x, y, color); // the top eight rows hold the hurt tint
            }
        }
        // Sends the changed pixels to the GPU texture.
        texture.upload();
        painted = color;
    }
}
