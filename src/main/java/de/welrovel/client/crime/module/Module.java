package de.welrovel.client.crime.module;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.module.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Base of every module. A module is described once - ID for the config,
 * name and description for the GUI, category for the tab.
 *
 * {@link #id} is the key under which the state lands in the config; it is
 * separate from the display name.
 */
public class Module {
    public final String id;
    public final String name;
    public final String description;
    public final Category category;
    private final boolean defaultEnabled;
    private boolean enabled;
    private boolean favorite;
    private KeyMapping key;
    /** The module's settings. */
    private final List<Setting> settings = new ArrayList<>();
    /** Decides whether the module is shown in the GUI. */
    private BooleanSupplier shownIf = () -> true;

    public Module(String id, String name, String description, Category category, boolean defaultEnabled) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.defaultEnabled = defaultEnabled;
        this.enabled = defaultEnabled;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // onToggle and the config save run only on a real change. Setting the same value again
        // does nothing.
        if (enabled != this.enabled) {
            this.enabled = enabled;
            onToggle(enabled);
            CrimeConfig.save();
        }
    }

    public void click() {
        setEnabled(!enabled());
    }

    /** Value for the right-aligned column of the module row, or null for none. */
    public String valueLabel() {
        return null;
    }

    public boolean favorite() {
        return favorite;
    }

    public void toggleFavorite() {
        // Every flip saves the config at once.
        favorite = !favorite;
        CrimeConfig.save();
    }

    /** Hides the module in the GUI until the condition applies. */
    public Module shownIf(BooleanSupplier condition) {
        this.shownIf = condition;
        return this;
    }

    /** Currently shown in the GUI? */
    public boolean shown() {
        return shownIf.getAsBoolean();
    }

    /** Assigns a keybind for the module. */
    public Module key(KeyMapping key) {
        this.key = key;
        return this;
    }

    public KeyMapping key() {
        return key;
    }

    /** Registers a setting and returns it, so modules become one declaration per line. */
    public <S extends Setting> S setting(S s) {
        settings.add(s);
        return s;
    }

    public List<Setting> settings() {
        // A read-only view. New settings go through setting(), which keeps registration order.
        return Collections.unmodifiableList(settings);
    }

    /** Only the settings whose {@link Setting#visible()} applies. */
    public List<Setting> visibleSettings() {
        List<Setting> out = new ArrayList<>(settings.size());
        for (Setting s : settings) {
            if (s.visible()) {
                out.add(s);
            }
        }
        return out;
    }

    /** Hook for modules that react directly on toggling. */
    protected void onToggle(boolean enabled) {
    }

    /** Per-tick hook. */
    public void tick(Minecraft client) {
    }

    public void write(JsonObject json) {
        json.addProperty("enabled", enabled());
        // Written only when set. read treats a missing key as false.
        if (favorite) {
            json.addProperty("favorite", true);
        }
        if (!settings.isEmpty()) {
            JsonObject s = new JsonObject();
            for (Setting setting : settings) {
                setting.write(s);
            }
            json.add("settings", s);
        }
    }

    public void read(JsonObject json) {
        // Assigns the field directly, so loading never fires onToggle and never saves. A missing
        // key gives defaultEnabled.
        enabled = json.has("enabled") ? json.get("enabled").getAsBoolean() : defaultEnabled;
        favorite = json.has("favorite") && json.get("favorite").getAsBoolean();
        // A missing settings object still hands every setting an object to read from.
        JsonObject s = json.has("settings") ? json.getAsJsonObject("settings") : new JsonObject();
        for (Setting setting : settings) {
            setting.read(s);
        }
    }

    /**
     * Applies a shared profile without overwriting the module's own flags.
     *
     * The favorite flag survives a profile switch through this method.
     */
    public void applyProfile(JsonObject json) {
        boolean wasOn = enabled();
        boolean fav = favorite;
        // Read before read(json), because read overwrites enabled directly and would hide the
        // profile's value from setEnabled.
        boolean on = json.has("enabled") ? json.get("enabled").getAsBoolean() : defaultEnabled;
        read(json);   // picks up the settings, resets favorite + enabled
        favorite = fav;
        enabled = wasOn; // settle through setEnabled so onToggle fires only on a real change
        setEnabled(on);
    }

    /** Back to defaults, favorite included. */
    public void reset() {
        // Like read, this sets enabled without onToggle and without a save.
        enabled = defaultEnabled;
        favorite = false;
        for (Setting setting : settings) {
            setting.reset();
        }
    }
}
