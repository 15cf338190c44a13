/*
 * Opens WatchScreen, types a temporary file path and sends key code 40. It then checks that the
 * shown target wants that file and that the screen draws Watch.status(). Clicking the Stopp button
 * must clear both the wanted playback and the status, and Escape must close the screen.
 */
package de.welrovel.client.crime.watch;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import org.junit.jupiter.api.Test;

/** The watch-party screen: a local file played from the link field starts loading, Stopp stops it. */
class WatchScreenTest {
    @Test
    void playShowsStatusAndStopStops() throws Exception {
        Minecraft mc = TestGame.inWorld();
        Modules.watchParty.setEnabled(true);
        Path video = Files.createTempFile("watch-screen", ".mp4");
        mc.gui.setScreen(new WatchScreen(null));
        TestGame.run("type " + video, "press 40");

        assertEquals(video.toString(), Watch.shownTarget().wanted().link());
        String status = Watch.status();
        assertNotNull(status, "loading has started");
        assertTrue(drawn(mc).contains(status), "the screen shows the status");

        AbstractWidget stop = button(mc, "Stopp");
        // Clicks 2 pixels inside the button's top-left corner, so the click lands on the button
        // whatever its size.
        TestGame.run("click " + (stop.getX() + 2) + " " + (stop.getY() + 2));
        assertNull(Watch.shownTarget().wanted());
        assertNull(Watch.status());
        assertTrue(drawn(mc).contains(Lang.tr("Gerade läuft nichts")));

        TestGame.run("esc");
        assertNull(mc.gui.screen());
    }

    /**
     * Renders the open screen once at the window's scaled GUI size and joins every recorded
     * string.
     */
    private static String drawn(Minecraft mc) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.extractScreen(g, 0f);
        return String.join("\n", g.drawn);
    }

    /**
     * Returns the first widget of the open screen whose label equals the text either as given or
     * as translated by Lang.tr. Throws an AssertionError when no widget matches.
     */
    private static AbstractWidget button(Minecraft mc, String label) {
        for (GuiEventListener c : mc.gui.screen().children()) {
            if (c instanceof AbstractWidget w && (w.getMessage().getString().equals(label)
                    || w.getMessage().getString().equals(Lang.tr(label)))) return w;
        }
        throw new AssertionError("no button " + label);
    }
}
