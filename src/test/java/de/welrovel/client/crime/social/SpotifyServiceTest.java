/*
 * Checks that turning on the spotify module reads the track written to the file named by
 * STANDIN_SPOTIFY_FILE, and that the nametag preview draws it. The test writes key=value lines,
 * enables the module, waits for Spotify.current() to pick them up, then draws NametagPreview into
 * a recording GuiGraphicsExtractor and searches the drawn strings. The finally block disables the
 * module and deletes the file, even when an assertion fails.
 */
package de.welrovel.client.crime.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.gui.NametagPreview;
import de.welrovel.client.crime.module.Modules;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** The Spotify module reads the track through dbus-send (stubs/bin, answering from $STANDIN_SPOTIFY_FILE) and shows it. */
class SpotifyServiceTest {
    @Test
    void showsTrackFromFile() throws Exception {
        Fixture.start();
        Path file = Path.of(System.getenv("STANDIN_SPOTIFY_FILE"));
        // length is given in seconds. 215 becomes 215_000 ms below and is drawn as 3:35, since 3 ×
        // 60 + 35 = 215.
        Files.writeString(file, "title=Stand-in Song\nartist=Test Artist\nlength=215\nstatus=Playing\nposition=30\n");
        Modules.spotify.setEnabled(true);
        try {
            // The read happens in the background, so this first check polls until the title
            // appears. After that, the remaining checks read current() directly.
            assertTrue(Fixture.await(() -> Spotify.current().title().equals("Stand-in Song")), "track read");
            assertEquals("Test Artist", Spotify.current().artist());
            assertEquals(215_000, Spotify.current().length());
            assertTrue(Spotify.current().playing());

            Minecraft mc = TestGame.get();
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
            NametagPreview.draw(g, mc.font, 10, 10, 300);
            String drawn = String.join("\n", g.drawn);
            assertTrue(drawn.contains("Stand-in Song") && drawn.contains("Test Artist") && drawn.contains("3:35"), drawn);
        } finally {
            Modules.spotify.setEnabled(false);
            Files.deleteIfExists(file);
        }
    }
}
