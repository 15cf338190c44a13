/*
 * Checks both render paths of the watch party HUD module. With the module on and a local file
 * handed to Watch.play, one tick starts loading, and the normal render must draw the current
 * Watch.status(). After a stop and another tick, the editor render must draw the translated module
 * label. The module's scaled size must also keep a 16:9 ratio.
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
import org.junit.jupiter.api.Test;

/** The Watch Party HUD module: draws the HUD target's status, and a 16:9 placeholder in the editor. */
class WatchHudTest {
    @Test
    void drawsStatus() throws Exception {
        Minecraft mc = TestGame.inWorld();
        Modules.watchParty.setEnabled(true);
        Path video = Files.createTempFile("watch-hud", ".mp4");
        Watch.play(video.toString());
        TestGame.run("tick");

        String status = Watch.status();
        assertNotNull(status, "the HUD target is loading");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        Modules.watchParty.render(g, mc, false);
        assertTrue(String.join("\n", g.drawn).contains(status));

        Watch.stop();
        TestGame.run("tick");
        GuiGraphicsExtractor editor = new GuiGraphicsExtractor(427, 240);
        Modules.watchParty.render(editor, mc, true);
        assertTrue(String.join("\n", editor.drawn).contains(Lang.tr("Watchparty")));
        // width × 9 = height × 16 checks 16:9 without dividing, for example 160 × 9 = 90 × 16 =
        // 1440.
        assertEquals(Modules.watchParty.scaledWidth() * 9, Modules.watchParty.scaledHeight() * 16);
    }
}
