/*
 * Draws a centered panel that polls UpdateInstaller's shared state every frame: a percentage and
 * progress bar while downloading, a green success line with quit and later buttons once ready, or
 * the red error with a back button on failure. init builds the buttons for the state it captures
 * in built, and tick rebuilds them whenever the installer has moved on, so the buttons follow the
 * download without the screen being reopened.
 */
package de.welrovel.client.update;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Shows the background update: "downloading X %" while it downloads, then the
 * choice to quit the game right away or go on playing and exit later. The old jar
 * is deleted only once the game is really closed, never while it is running,
 * since on Windows the locked jar couldn't be deleted anyway.
 */
public class UpdateScreen extends Screen {
    private static final int W = 260, H = 96;
    private final @Nullable Screen parent;
    /**
     * The installer state the current buttons were built for; tick compares it against the live
     * state to spot a change.
     */
    private UpdateInstaller.State built;

    public UpdateScreen(@Nullable Screen parent) {
        super(Component.literal("CrimeClient Update"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        built = UpdateInstaller.state();
        int x = (width - W) / 2;
        // Button row: 96 - 26 = 70 below the panel top, so an 18-high button ends 8 pixels above
        // the bottom edge.
        int y = (height - H) / 2 + H - 26;
        switch (built) {
            case READY -> {
                addRenderableWidget(new CrimeButton(x + 8, y, 118, 18, "Jetzt beenden", true,
                        () -> minecraft.stop()));
                addRenderableWidget(new CrimeButton(x + W - 8 - 118, y, 118, 18, "Später", false,
                        this::onClose));
            }
            // Centered: (260 - 118) / 2 = 71 from the panel's left edge.
            case FAILED -> addRenderableWidget(new CrimeButton(x + (W - 118) / 2, y, 118, 18,
                    "Zurück", false, this::onClose));
            default -> {
                // no button while downloading (esc is blocked too, see below)
            }
        }
    }

    @Override
    public void tick() {
        if (UpdateInstaller.state() != built) {
            // rebuildWidgets runs init again, which reads the new state and picks the matching
            // buttons.
            rebuildWidgets();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int x = (width - W) / 2, y = (height - H) / 2;
        Theme.round(g, x, y + 3, W, H, 0x40000000);
        Theme.round(g, x, y, W, H, 0xF0141217);
        Theme.frame(g, x, y, W, H, 0x22FFFFFF);
        g.fill(x + 2, y, x + W - 2, y + 1, Theme.accentAt(x));

        g.text(font, Lang.tr("CrimeClient wird aktualisiert"), x + 10, y + 10, 0xFFF2F0F5, false);

        String line;
        int color = 0xFF8E8A96;
        switch (UpdateInstaller.state()) {
            case READY -> {
                line = Lang.tr("Fertig! Beim Beenden wird die alte Version gelöscht.");
                color = 0xFF5BE37D;
            }
            case FAILED -> {
                line = Lang.tr("Fehlgeschlagen") + ": " + Lang.tr(UpdateInstaller.error());
                color = 0xFFFF5A5A;
            }
            // IDLE also lands here and shows the percentage.
            default -> line = Lang.tr("Wird heruntergeladen …") + " "
                    + Math.round(UpdateInstaller.progress() * 100) + " %";
        }
        List<FormattedCharSequence> lines = font.split(Component.literal(line), W - 20);
        // Text wraps at 240 pixels and only the first two lines are drawn, so a longer error
        // message is cut off.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.text(font, lines.get(i), x + 10, y + 24 + i * 10, color, false);
        }

        int bw = W - 20;
        Theme.round(g, x + 10, y + 46, bw, 6, 0xFF2A2630);
        // Progress 0.5 fills 120 of 240 pixels; progress stays 0 when the server sends no
        // Content-Length, and the bar is skipped until it is wider than 1 pixel.
        int filled = Math.round(bw * UpdateInstaller.progress());
        if (filled > 1) {
            Theme.round(g, x + 10, y + 46, filled, 6,
                    UpdateInstaller.state() == UpdateInstaller.State.FAILED
                            ? 0xFFFF5A5A : Theme.accentAt(x + filled));
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is refused only while downloading.
        return UpdateInstaller.state() != UpdateInstaller.State.DOWNLOADING;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
