/*
 * Fetches a JSON manifest, picks the windows or linux entry, and makes sure the yt-dlp binary and
 * the ffmpeg binary exist under the config folder with matching SHA-256 hashes. Files that are
 * missing or don't match are downloaded to a .part file, hashed while streaming and then moved
 * into place. ffmpeg arrives as a zip, so its single entry is extracted and hashed again. ensure()
 * runs load() at most once at a time on Watch.EXECUTOR and shares the resulting future. start()
 * launches the tools with an adjusted environment and logs the start of their stderr.
 */
package de.welrovel.client.crime.watch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;

/** Downloads and verifies the watchparty media tools (yt-dlp binary, ffmpeg zip) itself;
 *  prebuilts exist only for Windows and Linux. */
public final class MediaTools {
    /**
     * The system property replaces the manifest location, so another manifest can be served
     * without code changes.
     */
    private static final String MANIFEST = System.getProperty("crimeclient.media.manifest", "https://downloads.example/client/media/manifest.json");

    /**
     * Tools, .part files, the ffmpeg zip and the tools' TMPDIR all live under this folder, so
     * hashes are rechecked on every load.
     */
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("crimeclient-media");
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /** Ready tool paths */
    public record Tools(Path ffmpeg, Path ytdlp) {
    }

    /**
     * Guarded by the class lock in ensure(). A pending or successful future is handed to every
     * caller, and only an exceptional one is replaced.
     */
    private static CompletableFuture<Tools> loading;

    private MediaTools() {
    }

    /** Download+verification on the first call, then memoized; a failed attempt is retried.
     *  Runs on {@link Watch#EXECUTOR}. */
    public static synchronized CompletableFuture<Tools> ensure(Consumer<String> status) {
        // A running future is not completed exceptionally, so concurrent callers share one load.
        // Only the first caller's status consumer receives progress.
        if (loading == null || loading.isCompletedExceptionally()) {
            loading = CompletableFuture.supplyAsync(() -> {
                try {
                    return load(status);
                } catch (Exception e) {
                    // Checked exceptions are wrapped because the lambda cannot throw them, and the
                    // message is kept as the future's error text.
                    throw new IllegalStateException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
                }
            }, Watch.EXECUTOR);
        }
        return loading;
    }

    /** Starts a media process and forwards its (limited) stderr lines to the log */
    static Process start(List<String> command, String name) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        // The environment changes apply only on systems whose os.name doesn't contain "win".
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            // LD_PRELOAD/LD_LIBRARY_PATH of the JVM are not passed on to tool processes
            builder.environment().remove("LD_PRELOAD");
            builder.environment().remove("LD_LIBRARY_PATH");
            // own writable TMPDIR for the tools
            Path tmp = DIR.resolve("tmp");
            Files.createDirectories(tmp);
            // TMPDIR points the tools at a temporary folder inside DIR, created before each start.
            builder.environment().put("TMPDIR", tmp.toString());
        }
        Process p = builder.start();
        // Reading stderr to its end keeps the tool from blocking on a full pipe. lines++ runs only
        // for non-blank lines, so at most the first 20 non-blank lines are logged.
        Thread.ofPlatform().daemon().name("CrimeClient " + name + " log").start(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                int lines = 0;
                while ((line = err.readLine()) != null) {
                    if (!line.isBlank() && lines++ < 20) {
                        WelroVelClient.LOGGER.warn("[{}] {}", name, line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        return p;
    }

    /** Blocking: render thread goes through {@link #ensure} instead */
    private static Tools load(Consumer<String> status) throws Exception {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // os.name is matched by substring, and any other system stops before the manifest is
        // fetched.
        String key = os.contains("win") ? "windows" : os.contains("linux") ? "linux" : null;
        if (key == null) {
            throw new IllegalStateException(Lang.tr("Watchparty gibt es nur unter Windows und Linux"));
        }
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(MANIFEST))
                .timeout(Duration.ofSeconds(15)).build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException("manifest " + response.statusCode());
        }
        // Each platform object needs ytdlp with file, sha256, url and size, and ffmpeg with file,
        // file_sha256, sha256, url and size.
        JsonObject platform = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonObject(key);
        Files.createDirectories(DIR);

        JsonObject ytdlp = platform.getAsJsonObject("ytdlp");
        Path ytdlpFile = DIR.resolve(ytdlp.get("file").getAsString());
        // A file that already matches is reused, so after the first load only the manifest is
        // fetched.
        if (!matches(ytdlpFile, ytdlp.get("sha256").getAsString())) {
            download(ytdlp, ytdlpFile, "yt-dlp", status);
        }

        JsonObject ffmpeg = platform.getAsJsonObject("ffmpeg");
        Path ffmpegFile = DIR.resolve(ffmpeg.get("file").getAsString());
        // ffmpeg is checked twice: sha256 covers the zip inside download(), and file_sha256 covers
        // the extracted binary. file is both the zip entry name and the target name.
        if (!matches(ffmpegFile, ffmpeg.get("file_sha256").getAsString())) {
            Path zip = DIR.resolve("ffmpeg.zip");
            download(ffmpeg, zip, "ffmpeg", status);
            extract(zip, ffmpeg.get("file").getAsString(), ffmpegFile);
            Files.deleteIfExists(zip);
            if (!matches(ffmpegFile, ffmpeg.get("file_sha256").getAsString())) {
                Files.deleteIfExists(ffmpegFile);
                throw new IllegalStateException("ffmpeg: " + Lang.tr("Prüfsumme stimmt nicht"));
            }
        }
        ytdlpFile.toFile().setExecutable(true);
        ffmpegFile.toFile().setExecutable(true);
        return new Tools(ffmpegFile, ytdlpFile);
    }

    /** SHA-256 checked while streaming; a mismatch deletes the partial file and throws */
    private static void download(JsonObject entry, Path target, String name, Consumer<String> status) throws Exception {
        // size only drives progress; Math.max avoids dividing by zero when it is 0.
        long size = entry.get("size").getAsLong();
        // Data goes to a .part file first, so a failed or mismatched download never overwrites the
        // target.
        Path part = target.resolveSibling(target.getFileName() + ".part");
        HttpResponse<InputStream> response = HTTP.send(HttpRequest.newBuilder(
                URI.create(entry.get("url").getAsString())).build(), HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != 200) {
            throw new IllegalStateException(name + " " + response.statusCode());
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        try (InputStream in = response.body(); OutputStream out = Files.newOutputStream(part)) {
            byte[] buffer = new byte[65536];
            long done = 0;
            int n;
            int lastPercent = -1;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                sha.update(buffer, 0, n);
                done += n;
                int percent = (int) (done * 100 / Math.max(1, size));
                // Integer division makes -1/5 equal 0, so the first report comes at 5 %. Updates
                // then fire whenever a new multiple of 5 is crossed: with size 40,000,000,
                // reaching 2,000,000 bytes reports 5 %.
                if (percent / 5 != lastPercent / 5) {
                    lastPercent = percent;
                    status.accept(Lang.tr("Lade %s … %s %%", name, percent));
                }
            }
        }
        // HexFormat.of() prints lowercase hex, so manifest hashes only match when written in
        // lowercase.
        if (!HexFormat.of().formatHex(sha.digest()).equals(entry.get("sha256").getAsString())) {
            Files.deleteIfExists(part);
            throw new IllegalStateException(name + ": " + Lang.tr("Prüfsumme stimmt nicht"));
        }
        Files.move(part, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the first entry whose full name equals file and stops there; if no entry has that
     * name it throws.
     */
    private static void extract(Path zip, String file, Path target) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.getName().equals(file)) {
                    Files.copy(in, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    return;
                }
            }
        }
        throw new IllegalStateException("ffmpeg missing in the download");
    }

    /**
     * A missing file, a read error or a mismatch all return false, which makes load() download
     * again.
     */
    private static boolean matches(Path file, String sha256) {
        if (!Files.isRegularFile(file)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                sha.update(buffer, 0, n);
            }
            return HexFormat.of().formatHex(sha.digest()).equals(sha256);
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not check {}", file, e);
            return false;
        }
    }
}
