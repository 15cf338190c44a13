/*
 * Runs UpdateInstaller.resume in a child JVM whose classpath leads with a built mods/welrovel.jar,
 * so the updater takes itself for the installed mod, and checks what stays in the mods folder. In
 * the first run it is offered only unusable .part files: it must delete them and stay IDLE. In the
 * second it finds crimeclient-2.jar.part with a matching sum and reports READY. A helper then
 * waits for the child to exit, puts the new jar in place, removes the old one and logs the
 * install. The last test checks the /update command's reply in the test game.
 */
package de.welrovel.client.update;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/**
 * The updater as it runs from a jar in the mods folder: a child JVM whose welrovel mod comes from
 * mods/welrovel.jar resumes waiting downloads, and the SwapHelper process it starts swaps the jar
 * once that JVM has ended.
 */
class UpdateInstallTest {

    /** Child JVM entry: resume(expected), then print the outcome. */
    public static void main(String[] args) {
        // The output line starts with "resume " so the parent can pick it out of whatever else the
        // child prints.
        System.out.println("resume " + UpdateInstaller.resume(args[0]) + " " + UpdateInstaller.state()
                + " " + UpdateInstaller.fileName());
    }

    private static String sha(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static void part(Path mods, String name, byte[] data, String sum) throws Exception {
        Files.write(mods.resolve(name), data);
        Files.writeString(mods.resolve(name + ".sha256"), sum);
    }

    private static String resume(Path dir, String expected) throws Exception {
        Path bin = Path.of(System.getProperty("java.home"), "bin", "java");
        // The built jar comes ahead of the test classpath, so its fabric.mod.json is found first.
        String cp = dir.resolve("mods/welrovel.jar") + java.io.File.pathSeparator + System.getProperty("java.class.path");
        Process p = new ProcessBuilder(bin.toString(), "-Djava.io.tmpdir=" + dir, "-cp", cp,
                UpdateInstallTest.class.getName(), expected).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the child never stalls on a full pipe;
        // stderr is merged into the same stream.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        // Without such a line the whole output comes back, so a failed assertion shows what the
        // child printed.
        return out.lines().filter(l -> l.startsWith("resume ")).findFirst().orElse(out);
    }

    @Test
    void resumeDropsStalePartsAndTheHelperSwapsAVerifiedOneAfterExit() throws Exception {
        Path dir = Files.createTempDirectory("welrovel-update");
        Path mods = Files.createDirectories(dir.resolve("mods"));
        Files.createDirectories(dir.resolve("logs"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(mods.resolve("welrovel.jar")))) {
            jar.putNextEntry(new JarEntry("fabric.mod.json"));
            jar.write("{\"id\":\"welrovel\",\"version\":\"0.9\"}".getBytes(StandardCharsets.UTF_8));
        }
        byte[] next = "next jar".getBytes(StandardCharsets.UTF_8);
        byte[] older = "older jar".getBytes(StandardCharsets.UTF_8);
        part(mods, "welrovel.jar.part", next, sha(next));   // would replace the running jar
        part(mods, "a.jar.part", next, "00");                // checksum does not match the file
        part(mods, "b.jar.part", older, sha(older));         // not the newest version
        // All three parts are turned down, and the listing below expects each to be deleted
        // together with its .sha256 file.
        assertEquals("resume false IDLE", resume(dir, sha(next)).strip());
        try (var files = Files.list(mods)) {
            assertEquals(java.util.List.of("welrovel.jar"), files.map(p -> p.getFileName().toString()).toList());
        }

        part(mods, "crimeclient-2.jar.part", next, sha(next));
        // The expected sum is passed in upper case, so resume is expected to compare the hex
        // digits without regard to case.
        assertEquals("resume true READY crimeclient-2.jar", resume(dir, sha(next).toUpperCase()).strip());
        Path installed = mods.resolve("crimeclient-2.jar");
        // The helper swaps the jar only after the child JVM has ended, so the test polls for up to
        // 100 × 100 ms, that is 10 s.
        for (int i = 0; i < 100 && !Files.exists(installed); i++) Thread.sleep(100);
        assertArrayEquals(next, Files.readAllBytes(installed));
        assertFalse(Files.exists(mods.resolve("welrovel.jar")), "the old jar is gone");
        assertFalse(Files.exists(mods.resolve("crimeclient-2.jar.part.sha256")));
        assertTrue(Files.readString(dir.resolve("logs/crimeclient-update.log")).contains("installed " + installed));
        try (var all = Files.walk(dir)) {
            // Reverse order lists each folder after its contents, so every folder is already empty
            // when it is deleted.
            all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void updateCommandSaysItNeedsTheBuiltJar() {
        Minecraft mc = TestGame.inWorld();
        TestGame.run("tick", "chat /update");
        String last = mc.player.systemMessages.getLast().getString();
        // Under test the mod runs from classes, so /update is expected to reply with this
        // translated message instead of updating.
        assertEquals("[CrimeClient] " + Lang.tr("Nur in der fertigen Jar möglich, nicht in der Entwicklungsumgebung"), last);
    }
}
