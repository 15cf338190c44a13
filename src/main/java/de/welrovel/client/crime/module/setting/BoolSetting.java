/*
 * An on/off setting stored as a JSON boolean under its id. It saves through changed() only when
 * the value actually flips.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonObject;

/** An/Aus-Schalter. */
public class BoolSetting extends Setting {

    private final boolean defaultValue;
    private boolean value;

    public BoolSetting(String id, String name, boolean defaultValue) {
        super(id, name);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean on) {
        if (on != value) {
            value = on;
            changed();
        }
    }

    @Override
    public void write(JsonObject json) {
        json.addProperty(id, value);
    }

    @Override
    public void read(JsonObject json) {
        // A missing key falls back to the default. read and reset assign directly without
        // changed(), so loading or resetting does not save by itself.
        value = json.has(id) ? json.get(id).getAsBoolean() : defaultValue;
    }

    @Override
    public void reset() {
        value = defaultValue;
    }
}
