package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Waypoints;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * A compass strip near the top edge of the screen, with optional markers
 * for nearby waypoints. Off by default.
 */
public class CompassHud extends HudModule {
    private static final int W = 140;
    private static final int H = 16;
    private static final float RANGE = 70f; // degrees either side of center
    private static final String[] LABELS = {"S", "SW", "W", "NW", "N", "NO", "O", "SO"};
    private static final String[] LABELS_EN = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
    private static final int INTERCARDINAL = 0xffb8b4c0;

    public CompassHud() {
        super("compass", "Kompass-Leiste", "Himmelsrichtungen als Leiste oben am Bildschirm",
            false, 0.5f, 0f, 0, 20);
        width = W;
        height = H;
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        // Reset every frame because HudModule may change width/height. The strip size is fixed.
        width = W; // fixed strip size
        height = H;
        // Without a player the strip faces north.
        float yaw = mc.player != null ? mc.player.getYRot() : 180f;
        // MC yaw: 0 = south, 90 = west, +yaw clockwise. Strip center = facing.
        Theme.hudBox(g, 0, 0, W, H);
        // Pixels per degree: 128 / 140 ≈ 0.91, so ±70° spans about ±64 px from the center.
        float scale = (W - 12) / (RANGE * 2f);
        int mid = W / 2;
        g.enableScissor(2, 0, W - 2, H);
        for (int deg = 0; deg < 360; deg += 15) {
            float off = Mth.wrapDegrees(deg - yaw);
            // Ticks run 10° past RANGE and fade there, and the scissor clips what leaves the
            // strip.
            if (Math.abs(off) > RANGE + 10) continue;
            int x = mid + Math.round(off * scale);
            float d = Math.abs(off) / (RANGE + 10);
            // Fade toward the edges so labels at clipping boundaries do not pop.
            int fade = Mth.clamp(Math.round(255 * (1f - d)), 0, 255);
            if (deg % 45 == 0) {
                // deg / 45 indexes from south (deg 0), matching the yaw convention. deg 180 is
                // index 4, north.
                String label = (Lang.english() ? LABELS_EN : LABELS)[deg / 45];
                boolean cardinal = deg % 90 == 0;
                int color = deg == 180 ? Theme.hudAccent(x, 4) // north = accent
                    : (cardinal ? Theme.TEXT : INTERCARDINAL);
                Theme.hudText(g, mc.font, label, x - mc.font.width(label) / 2, 4,
                    (fade << 24) | (color & 0x00ff_ffff));
            } else {
                // Ticks reach at most alpha 0x70, fainter than the labels.
                g.fill(x, 6, x + 1, 10, (fade * 0x70 / 255) << 24 | 0xffffff);
            }
        }
        // Waypoint markers on the strip: a small marker in the waypoint's
        // own color at its bearing, near the bottom edge.
        if (Modules.waypoints.enabled() && Modules.waypointCompass.get() && mc.player != null) {
            for (Waypoints.Waypoint wp : Waypoints.here(mc)) {
                if (wp.center().distanceTo(mc.gameRenderer.mainCamera().position()) > Modules.waypointRange.get()) continue;
                double dx = wp.x() + 0.5d - mc.player.getX();
                double dz = wp.z() + 0.5d - mc.player.getZ();
                // atan2(-dx, dz) uses the same convention as yaw: a waypoint due south (dx 0, dz >
                // 0) gives 0, and one due west gives 90.
                float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
                float off = Mth.wrapDegrees(bearing - yaw);
                // Markers use RANGE without the fade margin, so they are never drawn in the faded
                // zone.
                if (Math.abs(off) > RANGE) continue;
                int x = mid + Math.round(off * scale);
                int c = wp.color();
                g.fill(x - 2, 13, x + 3, 14, c);
                g.fill(x - 1, 12, x + 2, 13, c);
                g.fill(x, 11, x + 1, 12, c);
            }
        }
        g.disableScissor();
        // Fixed marker at the current heading.
        int accent = Theme.hudAccent(mid, 0);
        g.fill(mid - 2, 0, mid + 3, 1, accent);
        g.fill(mid - 1, 1, mid + 2, 2, accent);
        g.fill(mid, 2, mid + 1, 3, accent);
    }
}
