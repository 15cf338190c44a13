/*
 * A number kept between min and max on a grid of step, stored as a JSON number. set and
 * setFraction snap and clamp, then save only on a real change. label formats the value with its
 * unit.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.Lang;

import java.util.Locale;

import net.minecraft.util.Mth;

/** Zahl auf Schrittweite, begrenzt auf min bis max. */
public class SliderSetting extends Setting {

    public final float min;
    public final float max;
    public final float step;
    private final String unit;
    private final float defaultValue;
    private float value;

    public SliderSetting(String id, String name, float min, float max, float step,
                         float defaultValue, String unit) {
        super(id, name);
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public float get() {
        return value;
    }

    public int getInt() {
        return Math.round(value);
    }

    public float fraction() {
        // Position within the range from 0 to 1, e.g. min 0, max 10 and value 2.5 give 0.25.
        return (value - min) / (max - min);
    }

    /**
     * t is clamped to 0..1 and mapped onto the range before snapping.
     */
    public void setFraction(float t) {
        set(min + Mth.clamp(t, 0, 1) * (max - min));
    }

    public void set(float v) {
        // Snaps to the nearest grid point from min, e.g. min 0, step 0.5 and v 1.3 give round(2.6)
        // * 0.5 = 1.5. It is clamped afterwards.
        float snapped = Math.round((v - min) / step) * step + min;
        snapped = Mth.clamp(snapped, min, max);
        if (snapped != value) {
            value = snapped;
            changed();
        }
    }

    public String label() {
        // Whole-number steps show an integer; any other step shows one decimal, e.g. step 0.5
        // shows "1.5".
        boolean whole = step >= 1 && step == Math.round(step);
        // A unit starting with a space has the rest translated through Lang.tr and the space put
        // back. Other units are appended unchanged.
        return (whole ? String.valueOf(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value))
                + (unit.startsWith(" ") ? " " + Lang.tr(unit.substring(1)) : unit);
    }

    @Override
    public void write(JsonObject json) {
        json.addProperty(id, value);
    }

    @Override
    public void read(JsonObject json) {
        // The loaded value is clamped to the range but not snapped to step.
        value = json.has(id) ? Mth.clamp(json.get(id).getAsFloat(), min, max) : defaultValue;
    }

    @Override
    public void reset() {
        value = defaultValue;
    }
}
