// Stand-in for the mod's media tools download server (crime/watch/MediaTools: GET manifest.json, then the
// files it names): serves Debian's yt-dlp and ffmpeg found on PATH. yt-dlp is served as it is; ffmpeg is
// packed into a zip holding one entry named like the file, as MediaTools extracts it. The manifest lists
// both under "linux" with their sizes and SHA-256 (ffmpeg: of the zip, and file_sha256 of the binary).
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MediaToolsServer {
    private final Path folder;
    private final Path ytdlp;
    private final Path ffmpeg;
    private final Http http;

    /**
     * @param folder where the ffmpeg zip is built
     * @param ytdlp  the yt-dlp program, or null to look it up on PATH
     * @param ffmpeg the ffmpeg program, or null to look it up on PATH
     */
    public MediaToolsServer(Path folder, Path ytdlp, Path ffmpeg) throws IOException {
        this.folder = folder;
        this.ytdlp = ytdlp != null ? ytdlp : onPath("yt-dlp");
        this.ffmpeg = ffmpeg != null ? ffmpeg : onPath("ffmpeg");
        Files.createDirectories(folder);
        http = new Http("media", 0, this::handle);
    }

    /** The manifest URL the mod reads in place of its MANIFEST constant. */
    public String manifestUrl() {
        return http.url() + "manifest.json";
    }

    public void stop() {
        http.stop();
    }

    /** The first executable of that name in the PATH folders, or null. */
    public static Path onPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(java.io.File.pathSeparator)) {
            if (dir.isEmpty()) continue;
            Path p = Path.of(dir, name);
            if (Files.isRegularFile(p) && Files.isExecutable(p)) return p;
        }
        return null;
    }

    /** The zip holding ffmpeg, rebuilt when the binary is newer than it. */
    private synchronized Path ffmpegZip() throws IOException {
        Path zip = folder.resolve("ffmpeg.zip");
        if (Files.isRegularFile(zip) && Files.getLastModifiedTime(zip).compareTo(Files.getLastModifiedTime(ffmpeg)) >= 0) {
            return zip;
        }
        Path part = folder.resolve("ffmpeg.zip.part");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(part))) {
            out.putNextEntry(new ZipEntry("ffmpeg"));
            Files.copy(ffmpeg, out);
            out.closeEntry();
        }
        Files.move(part, zip, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return zip;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = Http.route(exchange);
        if (ytdlp == null || ffmpeg == null) {
            Http.json(exchange, 503, Http.error((ytdlp == null ? "yt-dlp" : "ffmpeg") + " not found on PATH"));
            return;
        }
        switch (route) {
            case "manifest.json" -> {
                Path zip = ffmpegZip();
                JsonObject y = new JsonObject();
                y.addProperty("file", "yt-dlp");
                y.addProperty("sha256", Http.digest("SHA-256", ytdlp));
                y.addProperty("size", Files.size(ytdlp));
                y.addProperty("url", http.url() + "files/yt-dlp");
                JsonObject f = new JsonObject();
                f.addProperty("file", "ffmpeg");
                f.addProperty("file_sha256", Http.digest("SHA-256", ffmpeg));
                f.addProperty("sha256", Http.digest("SHA-256", zip));
                f.addProperty("size", Files.size(zip));
                f.addProperty("url", http.url() + "files/ffmpeg.zip");
                JsonObject linux = new JsonObject();
                linux.add("ytdlp", y);
                linux.add("ffmpeg", f);
                JsonObject manifest = new JsonObject();
                manifest.add("linux", linux);
                Http.json(exchange, 200, manifest);
            }
            case "files/yt-dlp" -> Http.file(exchange, "application/octet-stream", ytdlp);
            case "files/ffmpeg.zip" -> Http.file(exchange, "application/zip", ffmpegZip());
            default -> Http.notFound(exchange);
        }
    }
}
