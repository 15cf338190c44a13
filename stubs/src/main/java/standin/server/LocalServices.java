// Stand-in start for the mod's outside servers (not a host class): starts every replacement in
// standin.server on 127.0.0.1 with its folder under one root and sets the system properties that point
// the mod at them. Call before the mod's classes load: each property is read once where its constant is.
package standin.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalServices {
    public static final String CATALOG = "crimeclient.catalog.url";
    public static final String COSMETICS = "crimeclient.cosmetics.url";
    public static final String STORE = "crimeclient.store.url";
    public static final String UPDATES = "crimeclient.update.url";
    public static final String MODRINTH = "crimeclient.modrinth.url";
    public static final String MEDIA = "crimeclient.media.manifest";
    public static final String WATCH = "crimeclient.watch.url";

    private static CatalogServer catalog;
    private static CosmeticsServer cosmetics;
    private static StoreServer store;
    private static UpdateServer updates;
    private static ModrinthServer modrinth;
    private static MediaToolsServer media;
    private static WatchServer watch;
    private static DiscordIpcServer discord;
    private static Path root;

    private LocalServices() {}

    /**
     * Folders: root/catalog (catalogue files, e.g. cosmetics/index.json), root/capes and root/skins
     * (uploads by hash), root/store/prices.txt ("id price" lines), root/updates (jars offered as updates),
     * root/modrinth (jars, or one subfolder of jars per project slug), root/media (the built ffmpeg zip).
     */
    public static synchronized void startAll(Path root) throws IOException {
        if (catalog != null) return;
        LocalServices.root = root;
        Files.createDirectories(root.resolve("store"));
        catalog = new CatalogServer(root.resolve("catalog"));
        cosmetics = new CosmeticsServer(root.resolve("capes"), root.resolve("skins"));
        store = new StoreServer(root.resolve("store").resolve("prices.txt"), root.resolve("catalog"));
        updates = new UpdateServer(root.resolve("updates"));
        modrinth = new ModrinthServer(root.resolve("modrinth"));
        media = new MediaToolsServer(root.resolve("media"), null, null);
        watch = new WatchServer(store::uuidOf);
        set(CATALOG, catalog.url());
        set(COSMETICS, cosmetics.url());
        set(STORE, store.url());
        set(UPDATES, updates.url());
        set(MODRINTH, modrinth.url());
        set(MEDIA, media.manifestUrl());
        set(WATCH, watch.url());
        try {
            discord = new DiscordIpcServer(System.out);
            System.out.println("[standin] discord ipc at " + discord.socket());
        } catch (IOException | UnsupportedOperationException e) {
            System.out.println("[standin] no discord ipc socket: " + e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (discord != null) discord.stop();
        }, "standin services stop"));
    }

    private static void set(String property, String url) {
        System.setProperty(property, url);
        System.out.println("[standin] " + property + "=" + url);
    }

    /** The folder the services run from, null before startAll. */
    public static Path root() {
        return root;
    }

    public static StoreServer store() {
        return store;
    }

    public static DiscordIpcServer discord() {
        return discord;
    }
}
