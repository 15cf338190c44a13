/*
 * Draws the watch party's HUD panel each frame from the shared Watch state, which is the HUD video
 * player and a status string. Once the player has a picture, its texture fills a fixed 160 by 90
 * panel. In preview, or while a player waits for its first frame, a black framed panel shows the
 * status or a placeholder. Otherwise a small box shows the status, or nothing is drawn. Every
 * branch sets width and height, so the size always matches what was drawn this frame.
 */
package de.welrovel.client.crime.watch;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.HudModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * Watch Party: an/aus schaltet die ganze Watchparty (HUD und Leinwaende). Zeigt das HUD-Video oder
 * seinen Ladestatus; Lautstaerke und Qualitaet haengt {@code Modules} als Einstellungen an.
 */
public class WatchHud extends HudModule {
    /** Size of the video panel, 16:9. */
    private static final int W = 160;
    private static final int H = 90;

    public WatchHud() {
        super("watch_party", "Watch Party", "Videos mit anderen schauen: im HUD oder auf einer Leinwand (Taste O)",
                Category.SOCIAL, true, 1f, 0f, -2, 2);
        width = W;
        height = H;
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        VideoPlayer player = Watch.hud();
        String status = Watch.status();
        if (player != null && player.hasPicture()) {
            width = W;
            height = H;
            // The decoded frame is already padded to 16:9, so it fills the panel.
            g.blit(RenderPipelines.GUI_TEXTURED, player.texture(), 0, 0, 0, 0, W, H,
                    player.width, player.height, player.width, player.height, 0xFFFFFFFF);
            return;
        }
        // This branch is reached with a player but no picture yet, or in preview with no player; a
        // status, when there is one, wins over the placeholder text.
        if (preview || player != null) {
            // Placeholder in the editor, black panel while the first frame is on its way.
            width = W;
            height = H;
            g.fill(0, 0, W, H, 0xFF000000);
            Theme.frame(g, 0, 0, W, H, 0x30FFFFFF);
            String text = status != null ? status
                    : player != null ? Lang.tr("Lädt …") : Lang.tr("Watchparty");
            Theme.hudCentered(g, mc.font, text, W / 2, (H - 8) / 2, Theme.TEXT_DIM);
            return;
        }
        if (status == null) {
            // Nothing wanted on the HUD: no panel.
            width = 0;
            height = 0;
            return;
        }
        // The box grows with the text: a 60-pixel status gives width 70, with the text drawn at x
        // 5, leaving 5 pixels on each side.
        width = mc.font.width(status) + 10;
        height = 17;
        Theme.hudBox(g, 0, 0, width, height);
        Theme.hudText(g, mc.font, status, 5, 5, Theme.TEXT);
    }
}
