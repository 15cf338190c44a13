/*
 * Downloads Fabric mods from the Modrinth API into the mods folder on a worker thread and reports
 * the result as an in-game notification. install starts the thread and loops over the projects.
 * For each one, run resolves a version and a file through api, streams the jar to a .part file
 * while hashing it, and checks it with clash. It then installs the required dependencies
 * recursively and only after that renames the jar into place. PENDING and the file-exists check
 * let run skip what is already there, and busy lets only one install run at a time.
 */
package de.welrovel.client.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;

/**
 * Installs other mods from Modrinth on a background thread, checking each
 * download against the SHA-512 the API publishes.
 *
 * Modrinth is asked for a Fabric release matching the running game version.
 * The jar is placed in the mods folder and nothing is loaded into the running
 * game: the player is told that a restart is needed.
 */
public final class ModrinthInstaller {
    /**
     * Modrinth slugs whose Fabric mod id differs, so a mod that is already
     * loaded is recognised. Other slugs are checked as they are.
     */
    private static final Map<String, String> MOD_IDS = Map.of(
            "ferrite-core", "ferritecore",
            "xaeros-minimap", "xaerominimap",
            "xaeros-world-map", "xaeroworldmap",
            "voxy-server-side", "lss",
            "lambdynamiclights", "lambdynlights");

    /**
     * Sent as User-Agent on every API and download request.
     */
    private static final String AGENT = "devuser/CrimeClient (welrovel)";

    /** Installed this session; they are not loaded until the next start. */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because the calling thread sets it and the worker thread clears it.
     */
    private static volatile boolean busy;

    private ModrinthInstaller() {}

    /**
     * Installs the given projects together and shows one notification with
     * the overall result. Ignored while another install is running.
     */
    public static void install(String label, String... projects) {
        if (busy)
            return;
        busy = true;
        notify(Lang.tr("Wird geladen…"), label);
        // An exception from any project ends the loop, so the remaining projects are not tried and
        // only the failure notice is shown.
        Thread t = new Thread(() -> {
            try {
                HttpClient http = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(8))
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .build();
                int installed = 0;
                int unavailable = 0;
                int clashes = 0;
                for (String project : projects) {
                    // Top-level projects start at depth 0 with no pinned version. PRESENT is never
                    // counted.
                    Result r = run(http, project, null, 0);
                    if (r == Result.INSTALLED)
                        installed++;
                    else if (r == Result.UNAVAILABLE)
                        unavailable++;
                    else if (r == Result.CLASH)
                        clashes++;
                }
                // The order is clash, then installed, then unavailable, then already present. One
                // INSTALLED and one CLASH show the clash message, and two PRESENT results leave
                // every count at 0 and show the already-installed message.
                notify(clashes > 0 ? Lang.tr("Passt nicht zu deinen Mods")
                        : installed > 0 ? Lang.tr("Installiert, Neustart nötig")
                        : unavailable > 0 ? Lang.tr("Noch keine Version für")
                                + " " + SharedConstants.getCurrentVersion().name()
                        : Lang.tr("Schon installiert"), label);
            } catch (Exception e) {
                WelroVelClient.LOGGER.warn("Could not install {}",
                        String.join(", ", projects), e);
                notify(Lang.tr("Download fehlgeschlagen"), label);
            } finally {
                // Cleared in finally, so a failed install does not block later ones.
                busy = false;
            }
        }, "CrimeClient mod install");
        // A daemon thread, so a running download does not keep the JVM alive when the game exits.
        t.setDaemon(true);
        t.start();
    }

    private enum Result {INSTALLED, PRESENT, UNAVAILABLE, CLASH}

    /**
     * @param versionId null picks the first Fabric release for this game
     *        version, otherwise the exact version a dependency pinned
     */
    private static Result run(HttpClient http, String project, String versionId,
                              int depth) throws Exception {
        // A slug listed in MOD_IDS is checked under its Fabric id, so ferrite-core is checked as
        // ferritecore. PENDING covers jars placed this session that are not loaded yet.
        if (FabricLoader.getInstance().isModLoaded(MOD_IDS.getOrDefault(project, project))
                || PENDING.contains(project))
            return Result.PRESENT;

        JsonObject version = null;
        if (versionId == null) {
            String gameVersion = SharedConstants.getCurrentVersion().name();
            // Both filters are JSON arrays, URL-encoded.
            String query = "loaders=" + enc("[\"fabric\"]") + "&game_versions="
                    + enc("[\"" + gameVersion + "\"]");
            // The first version in the API's order that has at least one file is taken.
            for (JsonElement v : api(http, "project/" + id(project) + "/version?" + query).getAsJsonArray()) {
                if (!v.getAsJsonObject().getAsJsonArray("files").isEmpty()) {
                    version = v.getAsJsonObject();
                    break;
                }
            }
        } else {
            // A pinned dependency is fetched by its version id, with no loader or game version
            // filter.
            version = api(http, "version/" + id(versionId)).getAsJsonObject();
        }
        JsonObject file = null;
        if (version != null) {
            // The first file is kept unless a later one is primary, which then replaces it. Files
            // [a, b primary, c primary] end on c, and [a, b] with none primary stays on a.
            for (JsonElement f : version.getAsJsonArray("files")) {
                if (file != null && !f.getAsJsonObject().get("primary").getAsBoolean())
                    continue;
                file = f.getAsJsonObject();
            }
        }
        // Also reached when no version matched and version stayed null.
        if (file == null)
            return Result.UNAVAILABLE;

        String name = file.get("filename").getAsString();
        // The pattern admits no slash or backslash, so the name resolves to a file directly inside
        // the mods folder.
        if (!name.matches("[A-Za-z0-9._+-]+\\.jar"))
            throw new IllegalStateException("bad file name " + name);
        String sha512 = file.getAsJsonObject("hashes").get("sha512").getAsString();

        Path mods = modsDir();
        Files.createDirectories(mods);
        Path target = mods.resolve(name);
        // The download goes under a separate .part name, so an unfinished or refused download
        // never sits in the folder as a jar.
        Path part = mods.resolve(name + ".part");
        // A file of the same name already in the folder counts as present, and nothing is
        // downloaded.
        if (Files.exists(target))
            return Result.PRESENT;

        HttpRequest get = HttpRequest.newBuilder(URI.create(file.get("url").getAsString()))
                .header("User-Agent", AGENT)
                .timeout(Duration.ofMinutes(3))
                .GET()
                .build();
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        // The digest is updated with exactly the bytes written, so the hash covers the file on
        // disk.
        try (InputStream in = http.send(get, HttpResponse.BodyHandlers.ofInputStream()).body();
             OutputStream out = Files.newOutputStream(part)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
                out.write(buf, 0, n);
            }
        }
        try {
            // Compared as hex text, ignoring case.
            if (!HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(sha512))
                throw new IllegalStateException("hash mismatch for " + name);

            String clash = clash(part);
            if (clash != null) {
                WelroVelClient.LOGGER.warn("Not installing {}: {}", name, clash);
                return Result.CLASH;
            }
            /*
             * Required dependencies are installed first, at the pinned
             * version when the API names one. Optional ones are left alone.
             * If a required one cannot be installed, this jar is refused.
             */
            for (JsonElement d : version.getAsJsonArray("dependencies")) {
                JsonObject dep = d.getAsJsonObject();
                if (!"required".equals(dep.get("dependency_type").getAsString())
                        || !dep.has("project_id") || dep.get("project_id").isJsonNull())
                    continue;
                // The dependency gives a project id. Its slug is fetched because run looks mods up
                // by slug.
                String slug = api(http, "project/"
                        + id(dep.get("project_id").getAsString())).getAsJsonObject()
                        .get("slug").getAsString();
                String pinned = dep.has("version_id") && !dep.get("version_id").isJsonNull()
                        ? dep.get("version_id").getAsString() : null;
                // Depth caps the recursion. Dependencies of a jar at depth 3 count as UNAVAILABLE,
                // which refuses that jar and, through the check below, every jar above it in the
                // chain.
                Result r = depth < 3 ? run(http, slug, pinned, depth + 1) : Result.UNAVAILABLE;
                // PRESENT and INSTALLED both satisfy a dependency. Dependencies installed before a
                // failing one stay in the mods folder.
                if (r == Result.UNAVAILABLE || r == Result.CLASH) {
                    WelroVelClient.LOGGER.warn("Not installing {}: dependency {} is {}",
                            name, slug, r);
                    // Returned as CLASH, so the notification says the mod does not fit.
                    return Result.CLASH;
                }
            }
            // ATOMIC_MOVE makes the jar appear under its final name either complete or not at all.
            // It throws if the file system cannot move atomically.
            Files.move(part, target, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the .part file is gone, so this only removes a refused or
            // failed download.
            Files.deleteIfExists(part);
        }
        // Recorded so a later project or dependency in the same session is seen as PRESENT.
        PENDING.add(project);
        WelroVelClient.LOGGER.info("Installed {} to {}", name, target);
        return Result.INSTALLED;
    }

    /**
     * Checks the jar's "depends" and "breaks" entries against the mods that
     * are loaded, and returns why it does not fit, or null if it does. Run
     * before the rename, so a refusal leaves no file behind.
     */
    private static String clash(Path jar) throws Exception {
        JsonObject meta;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null)
                return "no fabric.mod.json";
            try (InputStreamReader in = new InputStreamReader(zip.getInputStream(entry),
                    StandardCharsets.UTF_8)) {
                meta = JsonParser.parseReader(in).getAsJsonObject();
            }
        }
        // A depends entry fails when the loaded mod's version does not match, and a breaks entry
        // fails when it does. Mods that are not loaded are skipped in both.
        for (String kind : new String[] {"depends", "breaks"}) {
            if (!meta.has(kind) || !meta.get(kind).isJsonObject())
                continue;
            for (Map.Entry<String, JsonElement> e : meta.getAsJsonObject(kind).entrySet()) {
                Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer(e.getKey());
                if (mod.isEmpty())
                    continue;
                boolean matches = matches(e.getValue(), mod.get());
                // Trace: depends with matches false gives true != false, a clash. breaks with
                // matches true gives false != true, also a clash. The other two cases pass.
                if (kind.equals("depends") != matches)
                    return kind + " " + e.getKey() + " " + e.getValue()
                            + ", loaded " + mod.get().getMetadata().getVersion().getFriendlyString();
            }
        }
        return null;
    }

    private static boolean matches(JsonElement range, ModContainer mod) {
        // A range is either one string or an array of alternatives, any of which may match. An
        // empty array matches nothing.
        JsonArray alternatives = new JsonArray();
        if (range.isJsonArray())
            alternatives = range.getAsJsonArray();
        else
            alternatives.add(range);
        for (JsonElement a : alternatives) {
            // Because an unparsable range counts as a match, it passes under depends but is a
            // clash under breaks.
            try {
                if (VersionPredicate.parse(a.getAsString()).test(mod.getMetadata().getVersion()))
                    return true;
            } catch (VersionParsingException | RuntimeException e) {
                return true; // a range that cannot be parsed counts as a match
            }
        }
        return false;
    }

    private static JsonElement api(HttpClient http, String path) throws Exception {
        // The base URL can be replaced through the crimeclient.modrinth.url system property. path
        // is appended to it as given.
        HttpRequest req = HttpRequest.newBuilder(URI.create(System.getProperty("crimeclient.modrinth.url", "https://api.modrinth.com/v2/") + path))
                .header("User-Agent", AGENT)
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();
        HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 throws, which ends the whole install through install's catch.
        if (res.statusCode() != 200)
            throw new IllegalStateException("Modrinth answered HTTP " + res.statusCode() + " for " + path);
        return JsonParser.parseString(res.body());
    }

    /** Slugs and ids are checked before they are made part of a URL. */
    private static String id(String s) {
        // The pattern allows no slash, question mark or ampersand, so a value from the API cannot
        // add path segments or query parameters.
        if (!s.matches("[A-Za-z0-9_.-]+"))
            throw new IllegalStateException("bad Modrinth id " + s);
        return s;
    }

    /**
     * The game's mods folder, unless the fabric.modsFolder property points
     * somewhere outside of it; then that folder is used.
     */
    static Path modsDir() {
        Path mods = FabricLoader.getInstance().getGameDir().resolve("mods")
                .toAbsolutePath().normalize();
        String folder = System.getProperty("fabric.modsFolder");
        if (folder == null || folder.isBlank())
            return mods;
        Path managed = Path.of(folder).toAbsolutePath().normalize();
        // Trace: if the game's mods folder is G/mods, a property of G/mods/extra starts with it,
        // so G/mods is used. A property naming an unrelated folder is used as it stands.
        return managed.startsWith(mods) ? mods : managed;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void notify(String title, String text) {
        // execute runs the notification on the client thread, which matters because notify is also
        // called from the worker thread.
        Minecraft.getInstance().execute(() -> Notify.show(title, Lang.tr(text), Items.FILLED_MAP, 0));
    }
}
