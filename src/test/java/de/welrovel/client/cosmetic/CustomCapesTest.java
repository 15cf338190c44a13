/*
 * Feeds three uniformly filled pictures through CustomCapes.prepare, decodes the PNG bytes it
 * returns, and checks size and sample pixels for each kind. A file that is not a picture must fail
 * with an IOException and the fixed message.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Any picture becomes a cape texture: a cape layout, the bare cape area, or a photo laid onto the front. */
class CustomCapesTest {
    /**
     * Writes a w by h picture of one colour to a temporary PNG, runs prepare on it, and decodes
     * the result, so each case is judged by the output picture alone.
     */
    private static BufferedImage prepared(int w, int h, int argb) throws IOException {
        BufferedImage in = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) in.setRGB(x, y, argb);
        Path file = Files.createTempFile("cape", ".png");
        ImageIO.write(in, "png", file.toFile());
        return ImageIO.read(new ByteArrayInputStream(CustomCapes.prepare(file)));
    }

    @Test
    void prepareHandlesTheThreeKindsOfPicture() throws Exception {
        // A 128x64 input keeps its size and colours.
        BufferedImage layout = prepared(128, 64, 0xFF112233); // already a cape layout
        assertEquals(128, layout.getWidth());
        assertEquals(64, layout.getHeight());
        assertEquals(0xFF112233, layout.getRGB(100, 60));

        // Here 92x44 is placed into a 128x64 sheet, and pixel 100,10 lies outside the cape area
        // and stays fully transparent.
        BufferedImage area = prepared(92, 44, 0xFF445566); // the 46x22 cape area, twice the size
        assertEquals(128, area.getWidth());
        assertEquals(64, area.getHeight());
        assertEquals(0xFF445566, area.getRGB(10, 10));
        assertEquals(0, area.getRGB(100, 10) >>> 24, "outside the cape area stays clear");

        // A 300x200 photo becomes a 512x256 sheet, and pixel 48,72 lies on the front panel, which
        // keeps the photo colour.
        BufferedImage photo = prepared(300, 200, 0xFFC86432); // a photo: front panel at 8,8 of a 512x256 sheet
        assertEquals(512, photo.getWidth());
        assertEquals(256, photo.getHeight());
        assertEquals(0xFFC86432, photo.getRGB(48, 72));
        // The channels 200,100,50 become 110,55,28 on the back.
        assertEquals(0xFF6E371C, photo.getRGB(136, 72), "the back is the front darkened");
        // The photo is one colour, so its average is 200,100,50, which becomes 140,70,35 on the
        // edge.
        assertEquals(0xFF8C4623, photo.getRGB(2, 2), "the edge is the average darkened");

        Path text = Files.writeString(Files.createTempFile("cape", ".png"), "not a picture");
        IOException e = assertThrows(IOException.class, () -> CustomCapes.prepare(text));
        assertEquals("Kein unterstütztes Bild", e.getMessage());
    }
}
