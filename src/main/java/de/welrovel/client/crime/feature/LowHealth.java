/*
 * Draws a red vignette while health is at most the hearts setting times two, since health counts
 * half-hearts. Its alpha grows as health falls and pulses on a sine wave, which runs faster at 4
 * health or less.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Pulsing red screen vignette drawn only while the player is at or below the configured heart threshold.
 */
public final class LowHealth {
    private static final int STRIPS = 16;

    private LowHealth() {
    }

    public static void draw(GuiGraphicsExtractor g, Minecraft mc) {
        if (Modules.lowHealth == null || !Modules.lowHealth.enabled()
                || mc.player == null || mc.player.isCreative() || mc.player.isSpectator() || !mc.player.isAlive()) {
            return;
        }
        float limit = Modules.lowHealthHearts.get() * 2f;
        float health = mc.player.getHealth();
        if (health > limit) {
            return;
        }
        // For example, with limit 6 and health 3 the strength is 0.725, and at 0 health it reaches
        // 1.0.
        float strength = 0.45f + 0.55f * (1f - health / limit);
        float pulse = 0.7f + 0.3f * Mth.sin(System.nanoTime() / 1_000_000_000f * (health <= 4f ? 7 : 4));
        int alpha = Mth.clamp(Math.round(150 * strength * pulse), 0, 255);
        int red = alpha << 24 | 0xC00000;
        int w = g.guiWidth();
        int h = g.guiHeight();
        int edgeY = h / 5;
        int edgeX = w / 6;
        g.fillGradient(0, 0, w, edgeY, red, 0x00C00000);
        g.fillGradient(0, h - edgeY, w, h, 0x00C00000, red);
        // The step is at least 1 pixel, so narrow screens still draw strips.
        int step = Math.max(1, edgeX / STRIPS);
        for (int i = 0; i < STRIPS; i++) {
            // The alpha fades linearly toward the centre, starting at half the edge alpha.
            int a = alpha * (STRIPS - i) / STRIPS / 2;
            int color = a << 24 | 0xC00000;
            g.fill(i * step, 0, (i + 1) * step, h, color);
            g.fill(w - (i + 1) * step, 0, w - i * step, h, color);
        }
    }
}
