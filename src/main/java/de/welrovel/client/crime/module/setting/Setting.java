/*
 * Base type of all module settings. It carries an id, which subclasses use as the JSON key, a
 * display name and a visibility condition. Subclasses call changed(), which saves CrimeConfig
 * immediately.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.CrimeConfig;

import java.util.function.BooleanSupplier;

/**
 * Gemeinsamer Stamm aller Benutzereinstellungen eines Moduls.
 * Jede Aenderung speichert die Konfiguration sofort.
 */
public abstract class Setting {

    public final String id;
    public final String name;

    private BooleanSupplier visible = () -> true;

    protected Setting(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <S extends Setting> S visibleIf(BooleanSupplier condition) {
        this.visible = condition;
        return (S) this;
    }

    public boolean visible() {
        // The condition is evaluated on every call, so visibility follows other settings live.
        return visible.getAsBoolean();
    }

    public abstract void write(JsonObject json);

    public abstract void read(JsonObject json);

    public abstract void reset();

    protected void changed() {
        CrimeConfig.save();
    }
}
