package de.welrovel.client.crime.module;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;

/**
 * A module whose value steps through a fixed list of choices. A click moves to the next one,
 * wrapping around at the end.
 */
public class CycleModule extends Module
{

    private final String[] choices;
    private final int defaultIndex;
    private int index;

    public CycleModule(String id, String name, String description, Category category,
                       int defaultIndex, String... choices)
    {
        super(id, name, description, category, true);
        // choices must not be empty, or the modulo in click and floorMod throw
        // ArithmeticException.
        this.choices = choices;
        this.defaultIndex = defaultIndex;
        this.index = defaultIndex;
    }

    /** @return the current choice's index. */
    public int index()
    {
        return this.index;
    }

    @Override
    public void click()
    {
        // With 3 choices, index 2 wraps to 0.
        this.index = (this.index + 1) % this.choices.length;
        CrimeConfig.save();
    }

    @Override
    public String valueLabel()
    {
        return Lang.tr(this.choices[this.index]);
    }

    /** Pick a choice directly; out-of-range indices wrap around. */
    public void select(int i)
    {
        // With 3 choices, -1 becomes 2 and 4 becomes 1.
        this.index = Math.floorMod(i, this.choices.length);
        CrimeConfig.save();
    }

    @Override
    public void write(JsonObject json)
    {
        super.write(json);
        json.addProperty("value", this.index);
    }

    @Override
    public void read(JsonObject json)
    {
        super.read(json);
        // A saved index is wrapped into range, so a shorter choice list still loads. A missing key
        // means the default.
        this.index = json.has("value")
                ? Math.floorMod(json.get("value").getAsInt(), this.choices.length)
                : this.defaultIndex;
    }

    @Override
    public void reset()
    {
        super.reset();
        this.index = this.defaultIndex;
    }
}
