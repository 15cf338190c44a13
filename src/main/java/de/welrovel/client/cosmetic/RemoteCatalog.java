/*
 * Keeps a local cache of cosmetic, emote and cape files in step with a remote manifest, and lets
 * readers prefer cached copies over the bundled resources. start and checkLater go through check,
 * which runs sync on a daemon thread; sync downloads changed files, deletes redundant ones and
 * hands the change count to reload on the client thread. open, stamp, index and texture each map a
 * relative path through cached, so only paths accepted there are ever read from or written to the
 * cache. TEXTURES holds loaded texture ids until reload clears it after an update.
 */
package de.welrovel.client.cosmetic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.render.Icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Client side of the server catalogue: syncs cosmetic data files into a local cache and
 *  serves them in place of the bundled copies, falling back to the bundled resource when
 *  no cached file exists. */
public final class RemoteCatalog {
    /** Local cache of catalogue files, mirroring the bundled asset layout. */
    private static final Path CACHE =
            FabricLoader.getInstance().getGameDir().resolve("crimeclient-cache").resolve("catalog");
    private static final String JAR_ROOT = "/assets/welrovel/";
    /**
     * Accepted relative paths: "cosmetics/hats/index.json" passes, while "models/x.json" or any
     * uppercase letter fails; ".." is rejected separately in cached because single dots are
     * allowed here.
     */
    private static final Pattern SAFE_PATH = Pattern.compile("^(cosmetics|emotes|textures/cape)/[a-z0-9_\\-./]+$");
    /**
     * 16 << 20 = 16,777,216 bytes; manifest entries that declare a larger size are skipped.
     */
    private static final long MAX_FILE = 16L << 20;
    /**
     * 5 × 60,000 = 300,000 ms between automatic re-checks.
     */
    private static final long RECHECK_MS = 5L * 60_000;

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * Set while a sync thread runs, so at most one runs at a time.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();
    /**
     * Hash of the bundled file per path, computed once; access is guarded by synchronizing on the
     * map itself.
     */
    private static final Map<String, String> JAR_HASHES = new HashMap<>();
    /**
     * Id returned by texture() per path, including bundled fallbacks, kept until reload clears the
     * map.
     */
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();
    private static volatile long lastCheck;

    private RemoteCatalog() {}

    /** Stream for a cosmetic data file — the cache copy while one exists, otherwise
     *  the bundled resource. */
    public static InputStream open(String path) throws IOException {
        Path cached = cached(path);
        // getResourceAsStream gives null when there is no bundled file either, so callers must
        // handle a null stream.
        if (cached != null && Files.isRegularFile(cached)) return Files.newInputStream(cached);
        return RemoteCatalog.class.getResourceAsStream(JAR_ROOT + path);
    }

    /** A token that changes whenever the file's source changes (cache file written, or cache
     *  file gone and the bundled copy returns). */
    public static String stamp(String path) {
        Path cached = cached(path);
        try {
            // Example: a cached 2048-byte file last modified at 1000 ms gives "cache:1000:2048"; a
            // rewrite changes time or size and so the token.
            if (cached == null || !Files.isRegularFile(cached)) return "jar";
            return "cache:" + Files.getLastModifiedTime(cached).toMillis() + ":" + Files.size(cached);
        } catch (IOException e) {
            return "jar";
        }
    }

    /** An index.json with the cache overriding by cosmetic id and extra entries appended in
     *  index order. */
    public static JsonArray index(String path) {
        // Bundled entries go in first; a cached entry with the same id replaces the value but
        // keeps its position, so bundled [a, b] plus cached [b', c] yields [a, b', c].
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        readIndex(RemoteCatalog.class.getResourceAsStream(JAR_ROOT + path), byId);
        Path cached = cached(path);
        if (cached != null && Files.isRegularFile(cached)) {
            try {
                readIndex(Files.newInputStream(cached), byId);
            } catch (IOException e) {
                WelroVelClient.LOGGER.warn("Could not read cached {}", path, e);
            }
        }
        JsonArray out = new JsonArray();
        byId.values().forEach(out::add);
        return out;
    }

    /**
     * Entries without an id are dropped; if a later element is not an object, the failure is
     * logged and the entries added before it stay in the map.
     */
    private static void readIndex(InputStream in, Map<String, JsonObject> byId) {
        if (in == null) return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("id")) byId.put(o.get("id").getAsString(), o);
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Broken cosmetics index", e);
        }
    }

    /** Dynamic texture under welrovel:catalog/<path> for a cached PNG; without a cached
     *  file or on failure, the bundled id is returned. */
    public static Identifier texture(String path) {
        return TEXTURES.computeIfAbsent(path, RemoteCatalog::loadTexture);
    }

    private static Identifier loadTexture(String path) {
        Identifier bundled = Identifier.fromNamespaceAndPath("welrovel", path);
        Path cached = cached(path);
        // A cached image gets its own catalog/ id, so the bundled texture under the plain id stays
        // registered alongside it.
        if (cached == null || !Files.isRegularFile(cached)) return bundled;
        Identifier id = Identifier.fromNamespaceAndPath("welrovel", "catalog/" + path);
        try (InputStream in = Files.newInputStream(cached)) {
            NativeImage image = NativeImage.read(in);
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> "CrimeClient catalog " + path, image));
            return id;
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not load cached {}", path, e);
            return bundled;
        }
    }

    private static Path cached(String path) {
        // Returns null for rejected paths, which every caller treats as having no cache copy.
        if (!SAFE_PATH.matcher(path).matches() || path.contains("..")) return null;
        return CACHE.resolve(path);
    }

    public static void start() {
        check();
    }

    /** Re-checks the catalogue at most once every five minutes. */
    public static void checkLater() {
        if (System.currentTimeMillis() - lastCheck > RECHECK_MS) check();
    }

    private static void check() {
        // When this system property is true no network check is made; files already cached are
        // still served.
        if (Boolean.getBoolean("crimeclient.localCatalog")) return;
        if (!RUNNING.compareAndSet(false, true)) return;
        // Set before the thread starts, so checkLater calls made during a long sync do not start
        // another.
        lastCheck = System.currentTimeMillis();
        Thread thread = new Thread(() -> {
            try {
                int changed = sync();
                // Minecraft.execute runs the reload on the client thread rather than on this
                // worker.
                if (changed > 0) Minecraft.getInstance().execute(() -> reload(changed));
            } catch (Exception e) {
                // Any failure, including a manifest answered with a status other than 200, ends
                // the run with only an info log.
                WelroVelClient.LOGGER.info("Cosmetics catalogue not reachable: {}", e.toString());
            } finally {
                RUNNING.set(false);
            }
        }, "CrimeClient catalogue");
        thread.setDaemon(true); // the closing client must not be held open by this
        thread.start();
    }

    /** @return how many files were written or removed */
    private static int sync() throws Exception {
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(
                        System.getProperty("crimeclient.catalog.url", "https://catalog.example/mod/api/catalog/") + "manifest"))
                .timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) throw new IOException("manifest: HTTP " + response.statusCode());
        JsonArray files = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("files");
        Set<Path> wanted = new HashSet<>();
        List<String[]> downloads = new ArrayList<>(); // path, sha256
        int changed = 0;
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            String path = f.get("path").getAsString();
            String sha = f.get("sha256").getAsString();
            Path target = cached(path);
            // Skipped entries are not added to wanted, so a cache file already at such a path is
            // deleted by the final walk.
            if (target == null || f.get("size").getAsLong() > MAX_FILE) continue;
            // A cache copy identical to the bundled file is not needed.
            if (sha.equals(jarHash(path))) {
                // Deleting a now-redundant cache copy counts as a change, since open and stamp
                // switch back to the bundled file.
                if (Files.deleteIfExists(target)) changed++;
                continue;
            }
            wanted.add(target);
            // Already up to date in the cache.
            if (Files.isRegularFile(target) && sha.equals(sha256(Files.readAllBytes(target)))) continue;
            // Only missing files or those whose cached hash differs from the manifest are fetched.
            downloads.add(new String[]{path, sha});
        }
        // index.json files last, so an index never names files that are not downloaded yet.
        downloads.sort((a, b) -> Boolean.compare(a[0].endsWith("index.json"), b[0].endsWith("index.json")));
        for (String[] d : downloads) {
            String url = System.getProperty("crimeclient.catalog.url", "https://catalog.example/mod/api/catalog/") + "file?path=" + URLEncoder.encode(d[0], StandardCharsets.UTF_8);
            HttpResponse<byte[]> file = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(60)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
            // A failed download leaves its target in wanted, so an older cached copy stays in
            // place.
            if (file.statusCode() != 200 || !d[1].equals(sha256(file.body()))) {
                WelroVelClient.LOGGER.warn("Catalogue file {} failed (HTTP {})", d[0], file.statusCode());
                continue;
            }
            Path target = cached(d[0]);
            Files.createDirectories(target.getParent());
            Path part = target.resolveSibling(target.getFileName() + ".part"); // loader sees whole files only
            Files.write(part, file.body());
            // ATOMIC_MOVE makes the rename all-or-nothing; where the file system cannot do that,
            // move throws and the rest of this sync run is abandoned.
            Files.move(part, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            changed++;
        }
        // Removes every cached file the manifest did not ask for, including leftover .part files
        // from aborted writes.
        if (Files.isDirectory(CACHE)) {
            try (Stream<Path> walk = Files.walk(CACHE)) {
                for (Path p : walk.filter(Files::isRegularFile).toList()) {
                    if (!wanted.contains(p) && Files.deleteIfExists(p)) changed++;
                }
            }
        }
        if (changed > 0) WelroVelClient.LOGGER.info("Cosmetics catalogue: {} file(s) updated", changed);
        return changed;
    }

    private static String jarHash(String path) throws IOException {
        synchronized (JAR_HASHES) {
            if (!JAR_HASHES.containsKey(path)) {
                try (InputStream in = RemoteCatalog.class.getResourceAsStream(JAR_ROOT + path)) {
                    // A missing bundled resource is stored as well, so each path is looked up only
                    // once.
                    JAR_HASHES.put(path, in == null ? "" : sha256(in.readAllBytes()));
                }
            }
            return JAR_HASHES.get(path);
        }
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reload(int changed) {
        // Counted before reloading so that added is the net change; it is zero or negative when
        // entries were only updated or removed.
        int before = Cosmetics.all().size() + Emote.all().size();
        // Cleared before the reloads so that texture lookups made while they run already load the
        // new files.
        TEXTURES.clear(); // images may have been replaced under the same id
        Cosmetics.reload();
        Emote.load();
        CosmeticsState.refresh();
        int added = Cosmetics.all().size() + Emote.all().size() - before;
        WelroVelClient.LOGGER.info("Cosmetics reloaded: {} cosmetics, {} emotes",
                Cosmetics.all().size(), Emote.all().size());
        // Notify while in a world, or whenever something new was added.
        if (Minecraft.getInstance().level != null || added > 0) {
            Notify.show(Lang.tr("Cosmetics aktualisiert"),
                    added > 0 ? added + " " + Lang.tr("neue Cosmetics geladen") : Lang.tr("Neue Versionen geladen"),
                    Icons.ready() ? Icons.of("minecraft:amethyst_shard") : ItemStack.EMPTY,
                    0xFFB57BFF);
        }
    }
}
