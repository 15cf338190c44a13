/*
 * A setting with no value: a translatable button caption and a Runnable that run() calls. Its
 * write, read and reset do nothing, so it adds nothing to the saved JSON.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.Lang;

/** Knopf ohne Wert - ruft eine Aktion auf. */
public class ActionSetting extends Setting {

    private final String button;
    private final Runnable action;

    public ActionSetting(String id, String name, String button, Runnable action) {
        super(id, name);
        this.button = button;
        this.action = action;
    }

    /**
     * Translated on every call through Lang.tr.
     */
    public String label() {
        return Lang.tr(button);
    }

    public void run() {
        action.run();
    }

    @Override public void write(JsonObject json) {}
    @Override public void read(JsonObject json) {}
    @Override public void reset() {}
}
