/*
 * Keeps the local player's slot-to-cosmetic-id selection in memory, reads it from a JSON file in
 * the Fabric config directory and writes it back after each change. load replaces the map from
 * disk, then hands it to CosmeticsState. set applies one change, then refreshes CosmeticsState,
 * saves the file and sends the selection to the server, in that order.
 */
package de.welrovel.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** The local player's selection, saved to the config file and synced to the server. */
public final class CosmeticsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("welrovel.json");

    /**
     * An EnumMap iterates in Slot declaration order, so save writes the JSON entries in that
     * order.
     */
    private static final Map<Slot, String> SELECTION = new EnumMap<>(Slot.class);

    private CosmeticsConfig() {
    }

    /**
     * Returns the live map itself; CosmeticsState reads it directly when building previews and
     * syncing.
     */
    public static Map<Slot, String> selection() {
        return SELECTION;
    }

    public static void load() {
        // Clearing first means a missing or unreadable file leaves an empty selection.
        SELECTION.clear();
        if (Files.exists(FILE)) {
            try {
                Map<String, String> raw = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                        new TypeToken<LinkedHashMap<String, String>>() {
                        }.getType());
                if (raw != null) {
                    raw.forEach((key, id) -> {
                        // Unknown slot keys and null ids are skipped rather than failing the whole
                        // load.
                        Slot slot = Slot.byKey(key);
                        if (slot != null && id != null) {
                            SELECTION.put(slot, id);
                        }
                    });
                }
            } catch (Exception e) {
                WelroVelClient.LOGGER.warn("Could not read {}", FILE, e);
            }
        }

        // Runs even when the file is absent, so CosmeticsState always matches the map after load.
        CosmeticsState.setMine(SELECTION);
    }

    public static void set(Slot slot, String id) {
        // A locked id is refused only when it would change the slot; re-setting the already
        // selected id, or clearing with null, still goes through.
        if (id != null && !id.equals(SELECTION.get(slot)) && Store.locked(id)) {
            return;
        }

        if (id == null) {
            SELECTION.remove(slot);
        } else {
            SELECTION.put(slot, id);
        }

        CosmeticsState.setMine(SELECTION);
        save();
        CosmeticsState.syncSelection();
    }

    private static void save() {
        Map<String, String> raw = new LinkedHashMap<>();
        // Uses slot.key as the JSON key, the same key Slot.byKey maps back in load.
        SELECTION.forEach((slot, id) -> raw.put(slot.key, id));

        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(raw), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not write {}", FILE, e);
        }
    }
}
