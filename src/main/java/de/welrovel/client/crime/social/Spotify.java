package de.welrovel.client.crime.social;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.ptr.IntByReference;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.module.Modules;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the player's Spotify is playing.
 *
 * <h2>Windows</h2>
 *
 * <p>First the media session ({@link WindowsMedia}); when that isn't available, the
 * title of Spotify's window, which reads {@code Artist - Title} while it plays.</p>
 *
 * <h2>Linux</h2>
 *
 * <p>Spotify's MPRIS interface at {@code org.mpris.MediaPlayer2.spotify}, reached by
 * running external tools. Tried in this order:</p>
 *
 * <ol>
 *   <li>{@code dbus-send}, with a regex on its plain-text reply.</li>
 *   <li>{@code playerctl}, when {@code dbus-send} isn't installed.</li>
 * </ol>
 */
public final class Spotify {
    /**
     * One observation. {@link #NONE} means nothing to show; a track that is not
     * playing is a paused one.
     */
    public record Track(String title, String artist, boolean playing, int length, long start, int held) {
        /**
         * set() tells NONE apart from other empty tracks by identity, so this instance must be the
         * one passed for "nothing".
         */
        public static final Track NONE = new Track("", "", false);

        /**
         * A reading without progress: length, start and held are 0.
         */
        public Track(String title, String artist, boolean playing) {
            this(title, artist, playing, 0, 0, 0);
        }

        public boolean isEmpty() {
            return title.isEmpty();
        }

        /** Whether the track's length is known. */
        public boolean hasProgress() {
            return length > 0;
        }

        /** Milliseconds in, at this moment, capped at the length when it is known. */
        public int position() {
            // While playing, the position is now minus start; with start 10 s ago that gives
            // 10000.
            long p = playing ? System.currentTimeMillis() - start : held;
            // Never negative, and never past the length once that is known.
            return (int) Math.max(0, length > 0 ? Math.min(length, p) : p);
        }

        /** {@code m:ss}, which is also how Spotify writes it. */
        public static String time(int ms) {
            // Minutes are not wrapped into hours: 75000 gives "1:15" and 3725000 gives "62:05".
            int s = ms / 1000;
            return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
        }

        /** A Spotify search for this title and artist. */
        public URI link() {
            return URI.create("https://open.spotify.com/search/" +
                    URLEncoder.encode(title + " " + artist, StandardCharsets.UTF_8).replace("+", "%20"));
        }
    }

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final boolean WINDOWS = OS.contains("win");
    /**
     * BSD systems take the MPRIS path together with Linux.
     */
    private static final boolean LINUX = OS.contains("linux") || OS.contains("bsd");

    /** The last reading. */
    private static volatile Track current = Track.NONE;
    private static Thread thread;

    private Spotify() {
    }

    public static Track current() {
        return current;
    }

    /**
     * Pretend the last reading was this, and tell Social so it goes out. The next real
     * reading replaces it.
     */
    public static void simulate(Track track) {
        current = track;
        Social.markDirty();
    }

    /**
     * Starts the polling thread, only on Windows and Linux and not during game tests.
     */
    public static void start() {
        if (!WINDOWS && !LINUX || thread != null) return;
        if (System.getProperty("fabric.client.gametest") != null) return;
        thread = new Thread(Spotify::loop, "CrimeClient Spotify status");
        // A daemon thread doesn't keep the JVM alive when the game exits.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private static void loop() {
        while (true) {
            try {
                // A disabled module publishes NONE, which clears the status rather than keeping
                // the last track.
                if (Modules.spotify == null || !Modules.spotify.enabled()) {
                    set(Track.NONE);
                } else if (LINUX) {
                    set(mpris());
                } else if (!smtc()) {
                    // If SMTC isn't here, then the title's the only other thing we've got.
                    String title = windowTitle();
                    if (title == null) set(Track.NONE);
                    else {
                        // The first " - " splits the title, so "A - Song - Remix" gives artist "A"
                        // and title "Song - Remix". Without a dash the reading is empty but not
                        // NONE, and the last track is kept as paused.
                        int dash = title.indexOf(" - ");
                        set(dash > 0 ? new Track(clip(title.substring(dash + 3)), clip(title.substring(0, dash)), true) : new Track("", "", false));
                    }
                }
            } catch (Throwable t) {
                // A failed reading only costs this round; keep polling.
                WelroVelClient.LOGGER.debug("Spotify status failed", t);
            }
            try {
                // Polls every 2 seconds; an interrupt ends the loop and the thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Reads Spotify's media session; false when it isn't available or has no title.
     */
    private static boolean smtc() {
        // Returning false lets the loop fall back to the window title.
        if (!WindowsMedia.available()) return false;
        WindowsMedia.Info info = WindowsMedia.spotify();
        if (info == null || info.title().isEmpty()) return false;

        // Turn the sampled position into the moment the track started.
        set(new Track(clip(info.title()), clip(info.artist()), info.playing(), info.length(),
                info.sampledAt() - info.position(), info.position()));
        return true;
    }

    // ---- Windows ----

    /**
     * Whether a pid belongs to Spotify.exe, cached so each pid is looked up once.
     */
    private static final Map<Integer, Boolean> SPOTIFY_PIDS = new HashMap<>();

    private static final String BUS = "org.mpris.MediaPlayer2.spotify";
    /**
     * Only ever moves 0 → 1 → -1, one step for each tool found missing.
     */
    private static int linuxTool; // 0 dbus-send, 1 playerctl, -1 neither
    private static String windowTitle() {
        String[] found = new String[]{null};
        User32.INSTANCE.EnumWindows((hwnd, data) -> {
            // Only look at windows which belong to Spotify.exe.
            IntByReference pid = new IntByReference();
            User32.INSTANCE.GetWindowThreadProcessId(hwnd, pid);
            // EnumWindows calls back on this thread, so the cache is only touched from the polling
            // thread.
            if (!SPOTIFY_PIDS.computeIfAbsent(pid.getValue(), Spotify::isSpotify)) return true;

            // null means no Spotify window at all (NONE). "" means Spotify runs without a song,
            // which keeps the last track as paused.
            if (found[0] == null) found[0] = ""; // Spotify runs, but no title yet
            if (!User32.INSTANCE.IsWindowVisible(hwnd)) return true;

            char[] buffer = new char[512];
            int length = User32.INSTANCE.GetWindowText(hwnd, buffer, buffer.length);
            String title = new String(buffer, 0, Math.max(0, length)).trim();

            // The main `window` alone is the only one which spells the song out.
            if (!title.contains(" - ") && !title.startsWith("Spotify")) return true;
            found[0] = title.startsWith("Spotify") ? "" : title;
            // Returning false stops the enumeration, which happens only once a song title is
            // found.
            return found[0].isEmpty(); // keep looking for a real title
        }, null);

        if (SPOTIFY_PIDS.size() > 400) SPOTIFY_PIDS.clear(); // keep the cache bounded; pids get reused
        return found[0];
    }

    // ---- Linux ----

    private static final Pattern TITLE = Pattern.compile("string \"xesam:title\"\\s*variant\\s*string \"(.*)\"");
    private static final Pattern ARTIST = Pattern.compile("string \"xesam:artist\"\\s*variant\\s*array \\[\\s*string \"(.*)\"");
    private static final Pattern STATUS = Pattern.compile("variant\\s*string \"(\\w+)\"");
    private static final Pattern LENGTH = Pattern.compile("string \"mpris:length\"\\s*variant\\s*u?int64 (\\d+)");
    private static final Pattern POSITION = Pattern.compile("variant\\s*int64 (-?\\d+)");

    /**
     * Whether we run inside a Flatpak sandbox; commands are then run on the host
     * through {@code flatpak-spawn --host}.
     */
    private static final boolean FLATPAK = new File("/.flatpak-info").exists();

    /**
     * Spotify's MPRIS status through {@code dbus-send}, or {@code playerctl} once
     * {@code dbus-send} couldn't be run; nothing at all once neither could.
     */
    private static Track mpris() {
        if (linuxTool < 0) return Track.NONE;
        try {
            String status, title, artist;
            long lengthUs, positionUs;
            if (linuxTool == 0) {
                String meta = dbusGet("Metadata");
                if (meta == null) return Track.NONE;
                // find() yields "" for a null reply, so a missing status reads as not playing.
                status = find(STATUS, dbusGet("PlaybackStatus"));
                title = find(TITLE, meta);
                artist = find(ARTIST, meta);
                lengthUs = number(find(LENGTH, meta));
                positionUs = number(find(POSITION, dbusGet("Position")));
            } else {
                // One invocation of playerctl reads all five, so there's less to launch
                // and a smaller window in which the song can change under us.
                String out = run("playerctl", "-p", "spotify", "metadata", "--format",
                        "{{status}}\t{{mpris:length}}\t{{position}}\t{{artist}}\t{{title}}");
                if (out == null) return Track.NONE;
                // A limit of 5 keeps any tab inside the title, which is the last field.
                String[] parts = out.strip().split("\t", 5);
                status = parts[0];
                lengthUs = parts.length > 1 ? number(parts[1]) : 0;
                positionUs = parts.length > 2 ? number(parts[2]) : 0;
                artist = parts.length > 3 ? parts[3] : "";
                title = parts.length > 4 ? parts[4] : "";
            }
            if (title.isEmpty()) return new Track("", "", false); // no title: the last track counts as paused

            boolean playing = "Playing".equalsIgnoreCase(status);
            // MPRIS reports microseconds, so 215000000 µs becomes 215000 ms.
            int length = (int) (lengthUs / 1000), position = (int) (positionUs / 1000);
            // Re-derive the same moment from wherever we are now, so a reading which is a few hundred
            // milliseconds old agrees with one which isn't.
            long start = System.currentTimeMillis() - position;
            // A zero position while the same track keeps playing keeps the earlier start.
            if (position <= 0 && playing && clip(title).equals(current.title()) && current.playing()) start = current.start();

            return new Track(clip(title), clip(artist), playing, length, start, position);
        } catch (IOException e) {
            // start() throws IOException when the tool can't be launched, so we fall back to the
            // next tool for good.
            linuxTool = linuxTool == 0 ? 1 : -1;
            WelroVelClient.LOGGER.info("Spotify status: {}", linuxTool < 0 ? "neither dbus-send nor playerctl found" : "no dbus-send, using playerctl");
            return Track.NONE;
        }
    }

    /** The number in {@code s}, or 0 when it isn't one. */
    private static long number(String s) {
        try {
            // An empty or non-numeric field reads as 0.
            return Long.parseLong(s.strip());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String dbusGet(String property) throws IOException {
        return run("dbus-send", "--print-reply", "--session", "--dest=" + BUS,
                "/org/mpris/MediaPlayer2", "org.freedesktop.DBus.Properties.Get",
                "string:org.mpris.MediaPlayer2.Player", "string:" + property);
    }

    /** Returns the command's output, or null when it failed or timed out; on the host when we live inside a flatpak. */
    private static String run(String... command) throws IOException {
        String[] cmd = command;
        if (FLATPAK) {
            cmd = new String[command.length + 2];
            cmd[0] = "flatpak-spawn";
            cmd[1] = "--host";
            System.arraycopy(command, 0, cmd, 2, command.length);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try {
            // Output is read before waiting, so that a full pipe can't block the process.
            byte[] out = p.getInputStream().readAllBytes();
            // A command that doesn't finish must not hang the polling thread.
            if (!p.waitFor(3, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            return p.exitValue() == 0 ? new String(out, StandardCharsets.UTF_8) : null;
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String find(Pattern pattern, String text) {
        if (text == null) return "";
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static boolean isSpotify(int pid) {
        // A pid with no command info counts as not Spotify.
        return ProcessHandle.of(pid).flatMap(h -> h.info().command())
                .map(c -> Path.of(c).getFileName().toString().equalsIgnoreCase("Spotify.exe"))
                .orElse(false);
    }


    // ---- shared ----

    /**
     * Publishes a reading. An empty reading other than {@link Track#NONE} keeps the last
     * track as paused; small jitter in start and held is ignored so every poll doesn't
     * count as a change.
     */
    private static void set(Track next) {
        Track cur = current;
        Track value = next.isEmpty() && next != Track.NONE ?
                new Track(cur.title(), cur.artist(), false, cur.length(), cur.start(), cur.position()) : next;
        if (value.title().equals(cur.title()) && value.artist().equals(cur.artist()) && value.playing() == cur.playing()) {
            // A start within 2.5 s and a held within 1.5 s count as the same, so an 800 ms drift
            // keeps the old start.
            long start = Math.abs(value.start() - cur.start()) < 2500 ? cur.start() : value.start();
            int held = Math.abs(value.held() - cur.held()) < 1500 ? cur.held() : value.held();
            value = new Track(value.title(), value.artist(), value.playing(), value.length(), start, held);
        }
        if (!value.equals(cur)) {
            current = value;
            Social.markDirty();
        }
    }

    /** Keeps {@code ;} out of the value, since it separates payload fields, and caps its length. */
    private static String clip(String s) {
        s = s.replace(';', ',').trim();
        // A 60-character name becomes 47 characters plus '…', which is 48.
        return s.length() > 48 ? s.substring(0, 47) + "\u2026" : s;
    }
}
