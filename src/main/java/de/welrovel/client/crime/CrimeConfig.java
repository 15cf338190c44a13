package de.welrovel.client.crime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.Modules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists the CrimeClient state: every module's settings plus UI parts.
 * One JSON file in the config folder.
 */
public final class CrimeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("crimeclient.json");

    private CrimeConfig() {}

    /** UI persistence that is NOT a module: layout, windows, last category... */
    public interface UiPart {
        void write(JsonObject json);
        void read(JsonObject json);
    }

    private static boolean loading;
    private static int revision;

    /** Config version: 2 = 3D skin layers turned off on migration */
    private static final int VERSION = 2;

    /**
     * Keeps registration order, so the saved UI keys come out in a stable order.
     */
    private static final Map<String, UiPart> UI_PARTS = new LinkedHashMap<>();

    /** read at load; unknown keys are kept so they survive the next save */
    private static JsonObject loadedUi = new JsonObject();

    /** Counts save calls, so callers can notice changes. */
    public static int revision() { return revision; }

    /** Register a UI part: applies saved values now, gets persisted with the rest. */
    public static void registerUi(String key, UiPart part) {
        // Before load() runs, loadedUi is empty and the part starts from defaults; load() reads it
        // again from the file.
        UI_PARTS.put(key, part);
        part.read(uiObject(loadedUi, key));
    }

    private static JsonObject uiObject(JsonObject ui, String key) {
        // A missing or non-object entry gives an empty object, so read() falls back to defaults.
        return ui.has(key) && ui.get(key).isJsonObject() ? ui.getAsJsonObject(key) : new JsonObject();
    }

    public static void load() {
        JsonObject modules = new JsonObject();
        JsonObject ui = new JsonObject();
        // a missing file is a fresh start, not an old config - nothing to migrate
        int version = VERSION;
        if (Files.exists(FILE)) {
            try {
                JsonObject root = JsonParser.parseString(
                    Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
                // A file without "version" counts as version 1, so the migrations below run for
                // it.
                version = root.has("version") ? root.get("version").getAsInt() : 1;
                if (root.has("modules")) modules = root.getAsJsonObject("modules");
                if (root.has("ui") && root.get("ui").isJsonObject()) ui = root.getAsJsonObject("ui");
            } catch (Exception e) {
                // A file that cannot be read loads every module and UI part with defaults.
                WelroVelClient.LOGGER.warn("Could not read {}", FILE, e);
            }
        }
        // no saved language yet: guess DE/EN from the Minecraft language -
        // a saved choice always wins
        if (!modules.has("language")) Lang.detectOnFirstStart();
        // read() may call save() - keep that quiet mid-load
        loading = true;
        for (de.welrovel.client.crime.module.Module m : Modules.all()) m.read(modules.has(m.id) ? modules.getAsJsonObject(m.id) : new JsonObject());
        // Set before the UI parts read, so parts registered later also get the saved values.
        loadedUi = ui;
        CategoryLayout.read(uiObject(ui, "categories"));
        for (Map.Entry<String, UiPart> e : UI_PARTS.entrySet())
            e.getValue().read(uiObject(ui, e.getKey()));

        // Migrationen
        if (version < 2 && Modules.skinLayers3d.enabled()) Modules.skinLayers3d.setEnabled(false);
        // Cleared before the final save(), which would otherwise return without writing.
        loading = false;
        // war version älter, wird die Migration gleich mitgespeichert
        if (version < VERSION) save();
    }

    /** Called whenever a setting changes - saves right away. */
    public static void save() {
        // counts EVERY change - also the ones during loading
        revision++;
        // During load only the counter moves; nothing is written until load() has finished.
        if (loading) return;
        JsonObject modules = new JsonObject();
        for (de.welrovel.client.crime.module.Module m : Modules.all()) {
            JsonObject o = new JsonObject();
            m.write(o);
            modules.add(m.id, o);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);
        root.add("modules", modules);
        // Starting from a copy of the loaded UI keeps keys whose parts are not registered;
        // registered parts overwrite their own key.
        JsonObject ui = loadedUi.deepCopy();
        JsonObject categories = new JsonObject();
        CategoryLayout.write(categories);
        ui.add("categories", categories);
        for (Map.Entry<String, UiPart> e : UI_PARTS.entrySet()) {
            JsonObject o = new JsonObject();
            e.getValue().write(o);
            ui.add(e.getKey(), o);
        }
        loadedUi = ui;
        root.add("ui", ui);
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not write {}", FILE, e);
        }
    }
}
