/*
 * Runs the gallery screen over two fresh screenshots. It checks the tab count, the empty clips
 * tab, the full view with its wrap-around step, the copy button, and deletion into the .papierkorb
 * trash folder. Ui helpers click on and read the open screen, and the finally block removes both
 * files and the trashed copy.
 */
package de.welrovel.client.crime.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** The gallery: tabs, the full view with its keys, copy and delete into .papierkorb. */
class GalleryScreenTest {
    @Test
    void viewStepsCopiesAndDeletesIntoTrash() throws Exception {
        Minecraft mc = TestGame.get();
        Path dir = GalleryScreen.screenshotDir(), trash = dir.resolve(".papierkorb");
        Files.createDirectories(dir);
        Path older = dir.resolve("t1-older.png"), newer = dir.resolve("t1-newer.png");
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", older.toFile());
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", newer.toFile());
        // Fixed modification times make t1-newer the newer shot, and the gallery lists it in the
        // first cell.
        Files.setLastModifiedTime(older, FileTime.fromMillis(1_000_000L));
        Files.setLastModifiedTime(newer, FileTime.fromMillis(2_000_000L));
        mc.gui.setScreen(new GalleryScreen(null));
        try {
            // replaceAll drops everything up to the last space, leaving only the count, such as
            // "(2)".
            assertEquals("(2)", Ui.button("Screenshots").getMessage().getString().replaceAll(".* ", ""));
            Ui.click(Ui.button("Clips"));
            assertTrue(Ui.drawn().contains(Lang.tr("Noch keine Clips (Modul \u201eReplay-Clips\u201c, Taste F8)")));
            Ui.click(Ui.button("Screenshots"));

            // Clicking the first cell opens the full view on the newest shot, numbered 1 of 2.
            Ui.click(20, 50, 1);  // first cell: the newest shot
            assertTrue(Ui.drawn().contains("t1-newer.png  \u00b7  1 / 2"));
            TestGame.run("press 80");  // left wraps round to the last shot
            assertTrue(Ui.drawn().contains("t1-older.png  \u00b7  2 / 2"));

            Ui.click(Ui.button("Kopieren"));
            // Kopieren puts the shown file's absolute path on the clipboard.
            assertEquals(older.toAbsolutePath().toString(), mc.keyboardHandler.getClipboard());

            // After this key the older shot sits in the trash, and the view falls back to the one
            // shot left, now 1 of 1.
            TestGame.run("press 76");
            assertFalse(Files.exists(older));
            assertTrue(Files.exists(trash.resolve("t1-older.png")));
            assertTrue(Ui.drawn().contains("t1-newer.png  \u00b7  1 / 1"));

            // After this key the tab count reads (1), so the trashed file no longer counts.
            TestGame.run("press 41");
            assertEquals("(1)", Ui.button("Screenshots").getMessage().getString().replaceAll(".* ", ""));
        } finally {
            mc.gui.setScreen(null);
            Files.deleteIfExists(newer);
            Files.deleteIfExists(older);
            Files.deleteIfExists(trash.resolve("t1-older.png"));
        }
    }
}
