package de.welrovel.client.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.gui.CrimeTitleScreen;
import de.welrovel.client.crime.gui.glass.GlassTitleScreen;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.render.Icons;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/**
 * Watches for a new client version on startup and on a timer (since the client can
 * simply stay open, the timer has to run too, not just be tested at launch). The
 * current version is the sha256 of this very jar, so no version number can get out
 * of sync. If auto-update is enabled a newer version is downloaded in the background;
 * otherwise a window asks first, canceling deletes nothing. The window only ever
 * opens once (a dismissed one stays dismissed even if the timer finds more).
 */
public final class UpdateCheck {
    public static final String API = System.getProperty("crimeclient.update.url", "https://mod-updates.example/mod/api/");

    /**
     * null means there is nothing to offer. An empty string still means an update exists, just
     * without a file name.
     */
    private static volatile String newVersion;
    private static volatile String newHash = "";
    private static volatile String pendingFile = "";
    /**
     * Only simulate resets this, so a dismissed window never reopens during this run.
     */
    private static boolean shown;
    /** TRUE when the update is already downloaded and only waits for the game to close. */
    private static volatile boolean waiting;
    /** Quietly downloading in the background, we only speak up once it's ready. */
    private static volatile boolean silent;
    private static boolean notified;

    /**
     * At 20 client ticks per second, 36000 ticks is 30 minutes.
     */
    private static int ticks;
    /** Client ticks between two later checks. */
    private static final int RECHECK_TICKS = 36000;

    private UpdateCheck() {
    }

    /**
     * With no single jar there is nothing to hash or replace. The check runs on a daemon thread so
     * a slow server never blocks startup or exit.
     */
    public static void start() {
        Path jar = ownJar();
        if (jar == null) {
            return; // running from an exploded dev directory
        }
        Thread thread = new Thread(() -> check(jar), "WelroVel update check");
        thread.setDaemon(true);
        thread.start();
    }

    /** The jar this client is running from, only when it's a single file (not in the dev environment). */
    public static Path ownJar() {
        // Only a PATH origin with exactly one path that is a regular .jar file qualifies. Any
        // other origin yields null, which every caller treats as the dev environment.
        return FabricLoader.getInstance().getModContainer("welrovel")
                .map(ModContainer::getOrigin)
                .filter(origin -> origin.getKind() == ModOrigin.Kind.PATH)
                .map(origin -> {
                    List<Path> paths = origin.getPaths();
                    return paths.size() == 1 ? paths.getFirst() : null;
                })
                .filter(path -> path != null && Files.isRegularFile(path) && path.toString().endsWith(".jar"))
                .orElse(null);
    }

    /** Auto-update is on by default; the module can switch it off. */
    private static boolean auto() {
        // A module that does not exist yet counts as enabled.
        return Modules.autoUpdate == null || Modules.autoUpdate.enabled();
    }

    /**
     * Connect timeout 5 s, response timeout 8 s. Anything but 200 throws. The body must be a JSON
     * object with "sha256"; "file" is optional.
     */
    private static JsonObject latest() throws Exception {
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        HttpRequest request = HttpRequest.newBuilder(URI.create(API + "hash"))
                .timeout(Duration.ofSeconds(8)).GET().build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException("HTTP " + response.statusCode());
        }
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /**
     * /update: search for updates on demand and report the result as a chat message,
     * which on success also starts the actual download instead of just reporting.
     */
    public static void checkNow(Consumer<String> report) {
        Path jar = ownJar();
        if (jar == null) {
            report.accept(Lang.tr("Nur in der fertigen Jar möglich, nicht in der Entwicklungsumgebung"));
            return;
        }
        // These state checks run on the caller's thread, before any worker is started, so repeated
        // /update calls don't pile up downloads.
        if (UpdateInstaller.state() == UpdateInstaller.State.READY) {
            report.accept(Lang.tr("Das Update ist schon geladen, starte das Spiel neu"));
            return;
        }
        if (UpdateInstaller.state() == UpdateInstaller.State.DOWNLOADING) {
            report.accept(Lang.tr("Das Update wird gerade geladen …"));
            return;
        }
        report.accept(Lang.tr("Suche nach Updates …"));
        Thread thread = new Thread(() -> {
            // Results come from the worker thread, so they are handed back to the client thread
            // before reaching the chat.
            Consumer<String> say = text ->
                    Minecraft.getInstance().execute(() -> report.accept(text));
            try {
                String local = sha256(jar);
                JsonObject json = latest();
                String remote = json.get("sha256").getAsString();
                String file = json.has("file") ? json.get("file").getAsString() : "";
                if (remote.equalsIgnoreCase(local)) {
                    say.accept(Lang.tr("Du hast schon die neueste Version")
                            + (file.isEmpty() ? "" : " (" + file + ")"));
                    return;
                }
                // a download that is already there and checks out only needs a restart
                if (!UpdateInstaller.resume(remote)) {
                    say.accept(Lang.tr("Neue Version %s wird geladen …", file));
                    silent = true;      // staying quiet: the result is told here itself
                    notified = true;    // the silent watcher must not add a second message
                    // silent and notified are set before the start, so tick never shows its own
                    // toast for this download.
                    UpdateInstaller.start(file, remote);
                    // Polls every 250 ms until READY or FAILED. If start refused to begin, the
                    // loop ends at once.
                    while (UpdateInstaller.state() == UpdateInstaller.State.DOWNLOADING) {
                        Thread.sleep(250);
                    }
                }
                if (UpdateInstaller.state() == UpdateInstaller.State.READY) {
                    say.accept(Lang.tr("Fertig! Starte das Spiel neu, dann ist die neue Version aktiv"));
                } else {
                    // The stored error is passed through Lang.tr like the other texts.
                    say.accept(Lang.tr("Fehlgeschlagen") + ": " + Lang.tr(UpdateInstaller.error()));
                }
            } catch (Exception e) {
                say.accept(Lang.tr("Fehlgeschlagen") + ": " + e.getMessage());
            }
        }, "CrimeClient /update");
        thread.setDaemon(true);
        thread.start();
    }

    private static void check(Path jar) {
        try {
            String local = sha256(jar);
            JsonObject json = latest();
            String remote = json.get("sha256").getAsString();
            // Case-insensitive compare: the local hex is lowercase, the server's may not be.
            if (remote.equalsIgnoreCase(local)) {
                return;
            }
            if (UpdateInstaller.resume(remote)) {
                // an interrupted update that downloaded fully and now just needs a restart
                WelroVelClient.LOGGER.info("Update check: {} is downloaded and waits for the game to close",
                        UpdateInstaller.fileName());
                // With auto-update the resumed update only gets the toast. Without it, waiting
                // makes tick open UpdateScreen on the title screen.
                silent = auto();
                waiting = !silent; // with auto-update we don't even disturb, just ready for next start
                return;
            }
            // Stored before the branches so a download started later from the window checks
            // against this hash.
            newHash = remote;
            String file = json.has("file") ? json.get("file").getAsString() : "";
            if (!auto()) {
                newVersion = file;
                WelroVelClient.LOGGER.info("Update check: new version {} available", newVersion);
                return;
            }
            WelroVelClient.LOGGER.info("Update check: downloading {} in the background", file);
            silent = true;
            pendingFile = file;
            UpdateInstaller.start(file, remote);
        } catch (Exception e) {
            // Network errors, bad JSON or a missing "sha256" all end up here and only mean no
            // update this round.
            WelroVelClient.LOGGER.info("Update check failed: {}", e.toString()); // quietly: just no update this time
        }
    }

    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[65536];
            int n;
            // Hashes the whole file in 64 KiB chunks. read returns -1 at the end.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /** Periodically looks for new versions again while the client stays open. */
    public static void tick(Minecraft client) {
        // The counter always restarts. A new check only starts when nothing is downloading,
        // pending or waiting.
        if (++ticks >= RECHECK_TICKS) {
            ticks = 0;
            if (UpdateInstaller.state() == UpdateInstaller.State.IDLE
                    && newVersion == null && !waiting) {
                start();
            }
        }
        if (silent && !notified) {
            UpdateInstaller.State state = UpdateInstaller.state();
            // The toast is held back until Icons.ready() is true. notified makes sure it appears
            // only once.
            if (state == UpdateInstaller.State.READY && Icons.ready()) {
                notified = true;
                Notify.show(Lang.tr("Update geladen"),
                        Lang.tr("Beim nächsten Start ist die neue Version aktiv"),
                        Items.EMERALD, 0);
            } else if (state == UpdateInstaller.State.FAILED) {
                notified = true;
                silent = false; // from here a window has to appear
                // A failed silent download falls back to the confirm window, using the file name
                // remembered in check.
                newVersion = pendingFile;
            }
        }
        String version = newVersion;
        // Reads as (nothing to show) || already shown.
        if (version == null && !waiting || shown) {
            return;
        }
        Screen screen = client.gui.screen();
        // The window only replaces a title screen, never a screen in a running game.
        if (screen instanceof TitleScreen
                || screen instanceof CrimeTitleScreen
                || screen instanceof GlassTitleScreen) {
            shown = true;
            client.gui.setScreen(waiting ? new UpdateScreen(screen) : window(screen, version));
        }
    }

    /**
     * "Später" just returns to the parent; nothing is deleted, and shown stays true.
     */
    public static ConfirmScreen window(Screen parent, String version) {
        Component message = Component.literal(Lang.tr("Eine neue Version ist da")
                + (version.isEmpty() ? "" : " (" + version + ")") + ". "
                + Lang.tr("„Aktualisieren“ lädt sie direkt in deinen mods-Ordner, "
                + "die alte Version wird beim Beenden gelöscht."));
        return new ConfirmScreen(download -> {
            if (download) {
                UpdateInstaller.start(version, newHash);
                Minecraft.getInstance().gui.setScreen(new UpdateScreen(parent));
            } else {
                Minecraft.getInstance().gui.setScreen(parent);
            }
        }, Component.literal(Lang.tr("Neue CrimeClient-Version")), message,
                Component.literal(Lang.tr("Aktualisieren")), Component.literal(Lang.tr("Später")));
    }

    /** Shows the update flow as if a new version had been found. */
    public static void simulate(String version) {
        // Resetting shown and silent lets the window appear again, even after a dismissal.
        newVersion = version;
        silent = false;
        shown = false;
    }
}
