package de.welrovel.client.crime.watch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.ChatGifs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;

/** Link checks and source resolving: only http(s) links to the internet, everything goes
 *  through yt-dlp so we always get concrete public media files */
public final class MediaSource {
    /** System property switch: also allow files on this PC as a source */
    private static final boolean ALLOW_FILES = Boolean.getBoolean("crimeclient.watch.allowFiles");

    /** @param video what ffmpeg decodes video from
     *  @param audio separate audio stream (adaptive video formats), null when muxed in {@code video} */
    public record Resolved(String link, String title, boolean live, long durationMs,
                           String video, @Nullable String audio, Map<String, String> headers) {
    }

    private MediaSource() {
    }

    /** @return the accepted link or null */
    public static @Nullable String check(String link) {
        // Surrounding whitespace is removed before any check, and the stripped form is what gets
        // returned.
        String s = link.strip();
        if (localFile(s)) {
            return s;
        }
        try {
            URI uri = URI.create(s);
            // Rejects non-web schemes, links carrying user info, and anything over 500 characters.
            if (!ChatGifs.web(uri) || uri.getRawUserInfo() != null || s.length() > 500) {
                return null;
            }
            return s;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether files on this PC are allowed and {@code s} is one; a link that is no valid path is none */
    private static boolean localFile(String s) {
        try {
            return ALLOW_FILES && Files.isRegularFile(Path.of(s));
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /** Blocking resolve via yt-dlp ({@code --} marks the link as positional argument) */
    public static Resolved resolve(MediaTools.Tools tools, String link, int height) throws Exception {
        // Local files skip yt-dlp entirely: the title is the file name, duration is unknown (-1)
        // and no headers are set.
        if (localFile(link)) {
            return new Resolved(link, Path.of(link).getFileName().toString(), false, -1, link, null, Map.of());
        }
        // The link must resolve to a public address before yt-dlp is started, not only its result
        // URLs afterwards.
        if (check(link) == null || !ChatGifs.publicAddress(URI.create(link))) {
            throw new IllegalArgumentException(Lang.tr("Nur Links zu Videos im Internet (http/https)"));
        }
        // h.264 first
        String format = "bv*[height<=" + height + "][vcodec^=avc1]+ba/bv*[height<=" + height + "]+ba" + "/b[height<=" + height + "]/b";
        // --ignore-config: the user's yt-dlp configuration is not applied
        List<String> cmd = List.of(tools.ytdlp().toString(), "-J", "--ignore-config", "--no-playlist",
                "--no-warnings", "-f", format, "--", link);
        Process p = MediaTools.start(cmd, "yt-dlp");
        // kill a yt-dlp that has not finished after 40 s
        CompletableFuture<Void> timeout = CompletableFuture.runAsync(p::destroyForcibly,
                CompletableFuture.delayedExecutor(40, TimeUnit.SECONDS));
        // Reading stdout to the end blocks until yt-dlp closes it, which is what the 40 s kill
        // bounds.
        byte[] out;
        try (InputStream in = p.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            out = buffer.toByteArray();
        }
        // Once stdout is closed the process gets 5 s more to exit.
        boolean finished = p.waitFor(5, TimeUnit.SECONDS);
        timeout.cancel(false);
        if (!finished) {
            p.destroyForcibly();
            throw new IllegalStateException(Lang.tr("yt-dlp antwortet nicht"));
        }
        // A process killed by the timer ends here with a non-zero exit value.
        if (p.exitValue() != 0 || out.length == 0) {
            throw new IllegalStateException(Lang.tr("Video nicht gefunden oder nicht abspielbar"));
        }
        JsonObject info = JsonParser.parseString(new String(out, StandardCharsets.UTF_8)).getAsJsonObject();
        String title = info.has("title") ? info.get("title").getAsString() : link;
        // is_live and duration may be JSON null; duration is in seconds, e.g. 212.5 becomes 212500
        // ms, and -1 means unknown.
        boolean live = info.has("is_live") && !info.get("is_live").isJsonNull() && info.get("is_live").getAsBoolean();
        long duration = info.has("duration") && !info.get("duration").isJsonNull()
                ? Math.round(info.get("duration").getAsDouble() * 1000) : -1;
        List<JsonObject> parts = new java.util.ArrayList<>();
        if (info.has("requested_formats") && info.get("requested_formats").isJsonArray()) {
            for (JsonElement e : info.getAsJsonArray("requested_formats")) {
                parts.add(e.getAsJsonObject());
            }
        } else if (info.has("url")) {
            parts.add(info); // a single muxed format instead of a selection
        }
        if (parts.isEmpty()) {
            throw new IllegalStateException(Lang.tr("Video nicht gefunden oder nicht abspielbar"));
        }
        Map<String, String> headers = new LinkedHashMap<>();
        // Only the headers of the first stream are kept, and they are used for both URLs.
        if (parts.getFirst().has("http_headers")) {
            parts.getFirst().getAsJsonObject("http_headers").entrySet()
                    .forEach(e -> headers.put(e.getKey(), e.getValue().getAsString()));
        }
        String video = parts.getFirst().get("url").getAsString();
        // With requested_formats the first entry is the video and the second the separate audio; a
        // single muxed entry leaves audio null.
        String audio = parts.size() > 1 ? parts.get(1).get("url").getAsString() : null;
        // every URL from the JSON could point into the local network
        for (String url : audio != null ? List.of(video, audio) : List.of(video)) {
            URI uri = URI.create(url);
            if (!ChatGifs.web(uri) || !ChatGifs.publicAddress(uri)) {
                throw new IllegalStateException(Lang.tr("Video nicht gefunden oder nicht abspielbar"));
            }
        }
        return new Resolved(link, title, live, duration, video, audio, headers);
    }

}
