package de.welrovel.client.crime.feature;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import java.awt.Color;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Enchantment glint colour. The glint textures themselves are recoloured - each
 * texel is tinted by the chosen colour scaled by the texel's brightest channel.
 * A rainbow mode cycles the hue instead. The glint strength and speed can be
 * scaled too. With the module off or the standard colour chosen the original
 * textures are restored.
 */
public final class Glint {
    /** Glint colour choices - kept in step with the module's settings. */
    public static final String[] COLORS = {"Standard", "Akzent", "Weiß", "Rot", "Grün",
            "Blau", "Gelb", "Lila", "Regenbogen"};

    /**
     * The last entry must stay rainbow, and COLORS order must match the setting's indices.
     */
    private static final int RAINBOW = COLORS.length - 1;
    /** Both glint textures: the item glint and the armour glint. */
    private static final Tinted[] TEXTURES = {
            new Tinted(ItemFeatureRenderer.ENCHANTED_GLINT_ITEM),
            new Tinted(ItemFeatureRenderer.ENCHANTED_GLINT_ARMOR)};

    private Glint() {
    }

    /** Scales the glint strength and speed. */
    public static void apply(OptionsRenderState options) {
        if (Modules.glint == null || !Modules.glint.enabled()) {
            return;
        }
        options.glintStrength *= Modules.glintStrength.get() / 100.0;
        options.glintSpeed *= Modules.glintSpeed.get() / 100.0;
    }

    /** Repaints the glint textures when the colour changes, restores them otherwise. */
    public static void tick(Minecraft mc) {
        int tint = tint();
        for (Tinted t : TEXTURES) {
            paint(mc, t, tint);
        }
    }

    private static void paint(Minecraft mc, Tinted t, int tint) {
        // On the menu, nothing is done until a texture has been touched. After that, painting
        // continues without a level so a restore can still happen.
        if (mc.level == null && t.source == null) {
            return; // nothing to do on the menu screen
        }
        AbstractTexture texture = mc.getTextureManager().getTexture(t.id);
        // An identity change means the texture was replaced, e.g. on resource reload. The new
        // texture is unpainted, so applied resets to 0.
        if (texture != t.source) {
            // The texture was replaced - drop the cached original and repaint.
            t.source = texture;
            t.applied = 0;
            if (t.original != null) {
                t.original.close();
                t.original = null;
            }
        }
        if (tint == t.applied) {
            return;
        }
        try {
            // The pristine image is read from resources once and reused until the texture changes.
            if (t.original == null) {
                try (InputStream in = mc.getResourceManager().open(t.id)) {
                    t.original = NativeImage.read(in);
                }
            }
            // Tint 0 writes the untouched original back.
            if (tint == 0) {
                RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture.getTexture(), t.original);
            } else {
                // The tinted copy is only needed for the upload and is closed right after.
                try (NativeImage tinted = recolor(t.original, tint)) {
                    RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture.getTexture(), tinted);
                }
            }
            t.applied = tint;
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Glint colour failed", e);
            // Marking the failed tint as applied stops retries until the tint changes.
            t.applied = tint; // avoid retrying every tick
        }
    }

    /** The colour to apply as opaque ARGB, or 0 for the original texture. */
    private static int tint() {
        if (Modules.glint == null || !Modules.glint.enabled()) {
            return 0;
        }
        int index = Modules.glintColor.index();
        if (index == 0) {
            return 0;
        }
        if (index == RAINBOW) {
            // A full hue cycle takes 4 seconds. Quantising to 80 steps changes the tint every 50
            // ms.
            float hue = (float) ((System.nanoTime() / 1e9 / 4.0) % 1.0);
            hue = Math.round(hue * 80f) / 80f; // quantised so we re-upload only ~80 times a cycle
            // Forcing alpha to 0xFF keeps every real tint non-zero, since 0 means restore the
            // original.
            return 0xFF000000 | Mth.hsvToRgb(hue, 0.85f, 1f);
        }
        if (index == 1 && Theme.chroma()) {
            // Accent follows chroma mode; the hue is quantised to 80 steps to limit re-uploads.
            int rgb = Theme.color(0, 0f);
            float[] hsv = Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
            // The final % 1f wraps a hue that rounds up to 1.0 back to 0.
            return 0xFF000000 | Mth.hsvToRgb(Math.round(hsv[0] * 80f) / 80f % 1f, hsv[1], hsv[2]);
        }
        // Index 0 is Standard, so theme colours start at index 1.
        return 0xFF000000 | Theme.color(index - 1, 0f);
    }

    /** Returns a copy of {@code image} with every pixel tinted by {@code tint}; caller closes it. */
    private static NativeImage recolor(NativeImage image, int tint) {
        int r = tint >> 16 & 255;
        int g = tint >> 8 & 255;
        int b = tint & 255;
        return image.mappedCopy(argb -> {
            // Each channel is the tint scaled by the texel's brightest channel, and alpha is kept.
            // For example, texel (200,100,50) with red (255,0,0) gives (200,0,0).
            int v = Math.max(argb >> 16 & 255, Math.max(argb >> 8 & 255, argb & 255));
            return (argb & 0xFF000000) | (r * v / 255) << 16 | (g * v / 255) << 8 | (b * v / 255);
        });
    }

    private static final class Tinted {
        final Identifier id;
        NativeImage original;
        AbstractTexture source;
        int applied;

        Tinted(Identifier id) {
            this.id = id;
        }
    }
}
