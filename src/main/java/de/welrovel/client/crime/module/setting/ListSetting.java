/*
 * A set of strings kept in insertion order, hidden from the settings UI and driven only from code.
 * It is written to JSON as an array under its id and read back from one. set and toggle save right
 * away; read and reset do not.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Menge von Werten in Einfuegereihenfolge. */
public class ListSetting extends Setting {

    private final Set<String> values = new LinkedHashSet<>();

    public ListSetting(String id) {
        super(id, "");
        visibleIf(() -> false); // wird nur programmatisch bedient
    }

    public boolean contains(String value) {
        return values.contains(value);
    }

    public int size() {
        return values.size();
    }

    public List<String> values() {
        // Returns an unmodifiable snapshot, so callers cannot change the set through it.
        return List.copyOf(values);
    }

    public void set(Collection<String> list) {
        // Replaces the whole content. Duplicates in the input collapse, keeping the position of
        // their first occurrence.
        values.clear();
        values.addAll(list);
        changed();
    }

    /** Nimmt einen Wert auf bzw. entfernt ihn. @return {@code true}, wenn er nun enthalten ist. */
    public boolean toggle(String value) {
        // If add succeeds the result is true. Otherwise the value was present, remove returns
        // true, and !true gives false.
        boolean added = values.add(value) || !values.remove(value);
        changed();
        return added;
    }

    @Override
    public void write(JsonObject json) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        json.add(id, array);
    }

    @Override
    public void read(JsonObject json) {
        values.clear();
        // A missing key or a non-array value leaves the set empty.
        if (json.has(id) && json.get(id).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(id)) {
                values.add(e.getAsString());
            }
        }
    }

    @Override
    public void reset() {
        values.clear();
    }
}
