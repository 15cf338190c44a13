package de.welrovel.client.update;

import de.welrovel.client.WelroVelClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Downloads a new client jar into the mods folder, verifies its sha256 against the
 * server's and leaves the old jar in place (SwapHelper deletes it once the game has
 * closed). The progress is shared state that the screen just polls.
 */
public final class UpdateInstaller {
    /**
     * IDLE → DOWNLOADING → READY or FAILED. From FAILED a new start is possible; READY stays for
     * the rest of the run.
     */
    public enum State {IDLE, DOWNLOADING, READY, FAILED}

    private static volatile State state = State.IDLE;
    private static volatile float progress;
    private static volatile String error = "";
    private static volatile String fileName = "";

    private UpdateInstaller() {
    }

    public static State state() {
        return state;
    }

    public static float progress() {
        return progress;
    }

    public static String error() {
        return error;
    }

    public static String fileName() {
        return fileName;
    }

    public static void start(String file, String sha256) {
        // A second call never starts a parallel download or overwrites a ready one.
        if (state == State.DOWNLOADING || state == State.READY) {
            return;
        }
        Path old = UpdateCheck.ownJar();
        if (old == null) {
            fail("Nur in der fertigen Jar möglich, nicht in der Entwicklungsumgebung");
            return;
        }
        // Set before the thread starts, so a caller polling right after start already sees
        // DOWNLOADING.
        state = State.DOWNLOADING;
        progress = 0f;
        Thread thread = new Thread(() -> run(old, file, sha256), "CrimeClient update download");
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(Path old, String file, String sha256) {
        try {
            Path mods = old.getParent();
            // Only a plain name ending in .jar is used. Anything with a path separator, e.g.
            // "../x.jar", falls back to the fixed name, so the target stays in the mods folder.
            String name = file != null && file.matches("[A-Za-z0-9._+-]+\\.jar")
                    ? file : "crimeclient-update.jar";
            Path target = mods.resolve(name);
            // The download goes to .part, so a half-written file never sits in mods as a .jar.
            Path part = mods.resolve(name + ".part");

            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8))
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(UpdateCheck.API + "download"))
                    .timeout(Duration.ofMinutes(3))
                    .header("User-Agent", "ModUpdater/CrimeClient (welrovel)")
                    .GET().build();
            HttpResponse<InputStream> response = http.send(request,
                    HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                throw new IllegalStateException("HTTP " + response.statusCode());
            }
            // -1 without a Content-Length. Then progress stays 0 until READY sets it to 1.
            long total = response.headers().firstValueAsLong("Content-Length").orElse(-1);

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = response.body();
                 OutputStream out = Files.newOutputStream(part)) {
                byte[] buffer = new byte[65536];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // E.g. 3 MiB of 12 MiB gives 0.25. min caps it at 1 when more arrives than
                        // announced.
                        progress = Math.min(1f, (float) done / total);
                    }
                }
            }

            String got = HexFormat.of().formatHex(digest.digest());
            // On a mismatch the .part is deleted before failing, so resume can never pick it up.
            if (sha256 != null && !sha256.isEmpty() && !got.equalsIgnoreCase(sha256)) {
                Files.deleteIfExists(part);
                throw new IllegalStateException("Prüfsumme stimmt nicht");
            }
            // remember the verified checksum, a waiting update can be resumed without a fresh download
            Files.writeString(checksumFile(part), got, StandardCharsets.UTF_8);

            // The helper is launched before READY is set. If launching throws, the state becomes
            // FAILED, but the .part and checksum stay for resume.
            swapAfterExit(old, part, target);
            progress = 1f;
            fileName = name;
            state = State.READY;
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Update download failed", e);
            // Some exceptions carry no message, so their toString is used instead.
            fail(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Resumes an interrupted update whose `.part` jar is already fully downloaded.
     * Verifies it once more against the newest remote checksum and only if it still
     * counts does it arm the swap again. Anything outdated is thrown away instead.
     * @return true when a downloaded file is waiting and only needs the restart.
     */
    public static boolean resume(String expected) {
        Path own = UpdateCheck.ownJar();
        // Only when idle, so it never touches files of a download in progress.
        if (own == null || state != State.IDLE) {
            return false;
        }
        try (Stream<Path> files = Files.list(own.getParent())) {
            // The first .jar.part that checks out wins and ends the scan. Every one before it that
            // doesn't is deleted with its checksum.
            for (Path part : files.filter(p -> p.getFileName().toString().endsWith(".jar.part")).toList()) {
                Path sum = checksumFile(part);
                String name = part.getFileName().toString();
                // E.g. "x.jar.part" → "x.jar".
                Path target = part.resolveSibling(name.substring(0, name.length() - ".part".length()));
                // the jar currently running is never the target
                String hash = sha256(part);
                // All three must hold: the target is not the running jar, the stored checksum
                // matches the file, and the file matches the newest remote hash.
                if (!target.equals(own) && Files.exists(sum)
                        && hash.equalsIgnoreCase(Files.readString(sum, StandardCharsets.UTF_8).trim())
                        && hash.equalsIgnoreCase(expected)) {
                    swapAfterExit(own, part, target);
                    fileName = target.getFileName().toString();
                    progress = 1f;
                    state = State.READY;
                    return true;
                }
                Files.deleteIfExists(part); // outdated partial download, no point keeping it
                Files.deleteIfExists(sum);
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not resume the waiting update", e);
        }
        return false;
    }

    private static Path checksumFile(Path part) {
        // E.g. "x.jar.part" → "x.jar.part.sha256".
        return part.resolveSibling(part.getFileName() + ".sha256");
    }

    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Starts SwapHelper in its own process, which deletes the old jar and moves the
     * downloaded one into place only after the game process is completely gone,
     * because the running game keeps its own jar locked (on Windows for the whole run).
     */
    private static void swapAfterExit(Path old, Path part, Path target) throws Exception {
        // The helper class is copied out to the temp dir so the child process loads nothing from
        // the jar it is about to delete.
        Path dir = Path.of(System.getProperty("java.io.tmpdir"), "crimeclient-updater");
        Path cls = dir.resolve("de/welrovel/client/update/SwapHelper.class");
        Files.createDirectories(cls.getParent());
        try (InputStream in = UpdateInstaller.class.getResourceAsStream("SwapHelper.class")) {
            if (in == null) {
                throw new IllegalStateException("SwapHelper.class missing");
            }
            Files.copy(in, cls, StandardCopyOption.REPLACE_EXISTING);
        }
        // javaw on Windows avoids a console window. Elsewhere plain java is used, always from the
        // runtime the game itself runs on.
        boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
        Path java = Path.of(System.getProperty("java.home"), "bin", windows ? "javaw.exe" : "java");
        // The logs folder next to mods, e.g. <game>/logs/crimeclient-update.log.
        Path log = old.getParent().resolveSibling("logs").resolve("crimeclient-update.log");
        // The child gets this game's pid to wait for. Its output is discarded and it is never
        // waited on, so it outlives the game.
        new ProcessBuilder(java.toString(), "-Xmx32m", "-cp", dir.toString(),
                SwapHelper.class.getName(),
                String.valueOf(ProcessHandle.current().pid()),
                abs(old), abs(part), abs(target), abs(checksumFile(part)), abs(log))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
    }

    private static String abs(Path p) {
        return p.toAbsolutePath().toString();
    }

    private static void fail(String message) {
        // error is set before state, so a reader that sees FAILED also finds the message.
        error = message;
        state = State.FAILED;
    }
}
