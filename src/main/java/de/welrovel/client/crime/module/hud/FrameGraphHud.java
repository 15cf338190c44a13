/*
 * Draws a small HUD panel with a caption, the current FPS and a bar chart of the last 90 frame
 * times. Each draw call measures the time since the previous call and stores it in a ring buffer.
 * The bars are then drawn from oldest to newest, left to right, coloured by frame time, over a
 * faint line at the 60 FPS height.
 */
package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Frame-Graph: Balkendiagramm der Bildzeiten der letzten 90 Frames. */
public class FrameGraphHud extends HudModule {

    private static final int SAMPLES = 90;
    private static final int GRAPH_H = 24;
    private static final float FULL_MS = 50f; // >= 50 ms (unter 20 FPS) = volle Balkenhoehe

    /** Ringpuffer mit Bildzeiten in ms. */
    private final float[] ms = new float[SAMPLES];
    /**
     * Next slot to write. After a write it points at the oldest sample, so reading from head
     * onward gives chronological order.
     */
    private int head;
    /**
     * Zero means no earlier frame exists yet, so the first draw only records the time.
     */
    private long lastNanos;
    /**
     * The FPS string is rebuilt only when the value changes. -1 makes the first draw with any
     * non-negative FPS build it.
     */
    private int shownFps = -1;
    private String fpsText = "";

    public FrameGraphHud() {
        super("frame_graph", "FPS-Graph", "Bildzeit der letzten Frames als Diagramm", false,
                0, 0, 2, 186);
        width = 98;
        height = 40 + 1;
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        long now = System.nanoTime();
        if (lastNanos != 0) {
            // Clamped to 100 ms so a long stall stores a bounded value. Bar height is capped at
            // GRAPH_H anyway.
            ms[head] = Math.min(100f, (now - lastNanos) / 1_000_000f);
            head = (head + 1) % SAMPLES;
        }
        lastNanos = now;

        int fps = mc.getFps();
        if (fps != shownFps) {
            shownFps = fps;
            fpsText = fps + " FPS";
        }
        String caption = Lang.tr("Bildzeit");
        int labelW = mc.font.width(caption);
        // Width is reserved for a four-digit reading so the box does not jitter as the FPS
        // changes.
        int fpsW = mc.font.width("0000 FPS");
        width = Math.max(98, 4 + labelW + 6 + fpsW + 4);
        height = 41;
        // Centres the 90 one-pixel bars, e.g. (98 - 90) / 2 = 4.
        int graphX = (width - SAMPLES) / 2;

        Theme.hudBox(g, 0, 0, width, height);
        Theme.hudText(g, mc.font, caption, 4, 4, Theme.hudAccent(4, 4));
        Theme.hudText(g, mc.font, fpsText, width - 4 - mc.font.width(fpsText), 4, 0xFFF2F0F5);

        // The baseline is 4 px above the bottom edge (41 - 4 = 37). The 60 FPS marker sits
        // round(24 * 16.67 / 50) = 8 px above it.
        int baseY = height - 4;
        // Markierung bei 60 FPS (16,7 ms)
        g.fill(graphX, baseY - Math.round(GRAPH_H * (1000f / 60f) / FULL_MS),
                graphX + SAMPLES, baseY - Math.round(GRAPH_H * (1000f / 60f) / FULL_MS) + 1, 0x30FFFFFF);

        for (int i = 0; i < SAMPLES; i++) {
            float t = ms[(head + i) % SAMPLES];
            // Slots not yet filled hold 0 and get no bar.
            if (t <= 0) continue;
            // Bar height is scaled so 50 ms fills 24 px, e.g. 20 ms gives round(9.6) = 10 px. At
            // least 1 px is drawn, at most 24 px.
            int h = Math.max(1, Math.min(GRAPH_H, Math.round(t / FULL_MS * GRAPH_H)));
            // Green up to about 16.9 ms (59 FPS), yellow up to about 34.5 ms (29 FPS), red beyond
            // that.
            int color = t <= 1000f / 59f ? 0xFF3DDC84 : t <= 1000f / 29f ? 0xFFFFC23D : 0xFFE8314A;
            g.fill(graphX + i, baseY - h, graphX + i + 1, baseY, color);
        }
    }
}
