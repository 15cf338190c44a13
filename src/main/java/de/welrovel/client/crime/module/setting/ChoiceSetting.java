/*
 * A setting that picks one of a fixed list of labels and stores the index as a JSON number. Every
 * path that takes an index wraps it with floorMod, so it stays within the array. An empty choice
 * list makes floorMod throw ArithmeticException.
 */
package de.welrovel.client.crime.module.setting;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.Lang;

/** Auswahlliste. */
public class ChoiceSetting extends Setting {

    private final String[] choices;
    private final int defaultIndex;
    private int index;

    public ChoiceSetting(String id, String name, int defaultIndex, String... choices) {
        super(id, name);
        this.choices = choices;
        this.defaultIndex = defaultIndex;
        this.index = defaultIndex;
    }

    public int index() {
        return index;
    }

    public String label() {
        return Lang.tr(choices[index]);
    }

    public void cycle(int step) {
        // Wraps in both directions, e.g. 3 choices, index 0, step -1 gives 2. It saves on every
        // call.
        index = Math.floorMod(index + step, choices.length);
        changed();
    }

    public void set(int i) {
        // Out-of-range input wraps, e.g. 4 with 3 choices becomes 1. It saves only when the index
        // changes.
        int next = Math.floorMod(i, choices.length);
        if (next != index) {
            index = next;
            changed();
        }
    }

    @Override
    public void write(JsonObject json) {
        json.addProperty(id, index);
    }

    @Override
    public void read(JsonObject json) {
        // The stored index is wrapped as well, so an edited file cannot index past the array.
        index = json.has(id) ? Math.floorMod(json.get(id).getAsInt(), choices.length) : defaultIndex;
    }

    @Override
    public void reset() {
        index = defaultIndex;
    }
}
