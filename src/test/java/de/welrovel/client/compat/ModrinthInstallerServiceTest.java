/*
 * Places a minimal mod jar, a zip holding only fabric.mod.json, under the fixture's modrinth
 * folder for the slug. It asks the installer to install that slug, then waits until the jar shows
 * up in the mods folder with the same bytes.
 */
package de.welrovel.client.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** Installing a project from the Modrinth replacement downloads its jar, checked by SHA-512, into mods. */
class ModrinthInstallerServiceTest {
    @Test
    void installDownloadsAndVerifies() throws Exception {
        Fixture.start();
        Path jar = Fixture.ROOT.resolve("modrinth/standin-demo/standin-demo-1.0.jar");
        Files.createDirectories(jar.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("fabric.mod.json"));
            out.write("{\"id\":\"standin_demo\",\"version\":\"1.0\"}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        ModrinthInstaller.install("Demo", "standin-demo");
        Path installed = ModrinthInstaller.modsDir().resolve("standin-demo-1.0.jar");
        // The installer works in the background, so the test polls until the file exists. Equal
        // bytes then show the jar was written unchanged.
        assertTrue(Fixture.await(() -> Files.exists(installed)));
        assertArrayEquals(Files.readAllBytes(jar), Files.readAllBytes(installed));
    }
}
