/*
 * Uploads a PNG to the local cosmetics service. The test checks that the answer is the picture's
 * SHA-256 and that the service stored the file under that hash. It then deletes the client's
 * cached copy and waits until the texture is fetched again by hash, comparing the downloaded bytes
 * with the original.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** Cape upload answers the picture's hash, and a player without the file fetches it by that hash. */
class CustomCapesServiceTest {
    @Test
    void uploadAndFetchByHash() throws Exception {
        Fixture.start();
        // The single coloured pixel gives the picture non-trivial content before it is encoded.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(3, 4, 0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] png = out.toByteArray();

        // The upload completes asynchronously, and the test waits at most 30 seconds for the hash.
        String hash = CustomCapes.upload(png).get(30, TimeUnit.SECONDS);
        assertEquals(CustomCapes.sha256(png), hash);
        assertTrue(Files.isRegularFile(Fixture.ROOT.resolve("capes/" + hash + ".png")));

        // without the local copy the texture is downloaded by its hash
        Path cached = FabricLoader.getInstance().getGameDir().resolve("crimeclient-cache/capes/" + hash + ".png");
        // Files.delete throws if the file is absent, so this line also shows that the upload left
        // a local copy in the cache.
        Files.delete(cached);
        // texture stays null until the download has finished, so the test polls it.
        assertTrue(Fixture.await(() -> CustomCapes.texture(hash) != null));
        assertArrayEquals(png, Files.readAllBytes(cached));
    }
}
