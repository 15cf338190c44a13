/*
 * Writes a small JSON file under Fixture.ROOT at catalog/cosmetics. It then polls RemoteCatalog
 * until its stamp for that entry reports a cache hit, and reads the entry back through
 * RemoteCatalog.open to compare the bytes with what was written. Fixture.start runs before
 * anything is written under Fixture.ROOT.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** The catalogue sync against its local replacement: a file the server holds lands in the cache. */
class RemoteCatalogServiceTest {
    @Test
    void syncLoadsAFile() throws Exception {
        Fixture.start();
        byte[] data = "{\"standin\":true}".getBytes(StandardCharsets.UTF_8);
        Path file = Fixture.ROOT.resolve("catalog/cosmetics/standin_test.json");
        Files.createDirectories(file.getParent());
        Files.write(file, data);

        // RemoteCatalog.start sits inside the polled condition, so every retry starts the sync
        // again until the stamp begins with "cache:". The name passed here omits the "catalog/"
        // prefix that the file has on disk.
        assertTrue(Fixture.await(() -> {
            RemoteCatalog.start();
            return RemoteCatalog.stamp("cosmetics/standin_test.json").startsWith("cache:");
        }));
        try (InputStream in = RemoteCatalog.open("cosmetics/standin_test.json")) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
