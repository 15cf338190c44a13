package de.welrovel.client.crime.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.welrovel.client.crime.Lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The <em>player's</em> arrangement of the menu's categories: order and names. A player reorders them
 * and may give each a custom name of up to {@link #MAX_NAME} characters. This only changes how the
 * menu shows the categories, never which category a module belongs to.
 */
public final class CategoryLayout
{

    /** A custom name's cap. */
    public static final int MAX_NAME = 16;

    /**
     * A mutable copy because move, reset and read change it in place.
     */
    private static final List<Category> ORDER = new ArrayList<>(List.of(Category.values()));
    private static final Map<Category, String> NAMES = new EnumMap<>(Category.class);

    private CategoryLayout()
    {
    }

    /** @return the categories in the player's order; never null. */
    public static List<Category> ordered()
    {
        // A read-only view that reflects later moves, not a snapshot.
        return Collections.unmodifiableList(ORDER);
    }

    /** @return {@code c}'s position in the order. */
    public static int index(Category c)
    {
        return ORDER.indexOf(c);
    }

    /** @return {@code c}'s name as shown - the player's own, else the translated default label. */
    public static String name(Category c)
    {
        String custom = NAMES.get(c);
        return custom != null ? custom : Lang.tr(c.label);
    }

    /** @return only the player's own name, or "". */
    public static String customName(Category c)
    {
        return NAMES.getOrDefault(c, "");
    }

    /** Move {@code c} by {@code delta} places. No-op at either end. */
    public static void move(Category c, int delta)
    {
        int from = ORDER.indexOf(c);
        // Clamped to the ends, so moving by -5 from index 1 lands at 0.
        int to = Math.max(0, Math.min(ORDER.size() - 1, from + delta));
        if (from < 0 || to == from)
        {
            return;
        }
        ORDER.remove(from);
        ORDER.add(to, c);
    }

    /**
     * Rename {@code c}. Capped at {@link #MAX_NAME}; an empty name clears it.
     */
    public static void rename(Category c, String text)
    {
        // Stripped before capping, so a 20 character name keeps its first 16.
        String name = text == null ? "" : text.strip();
        if (name.length() > MAX_NAME)
        {
            name = name.substring(0, MAX_NAME);
        }
        // A blank or whitespace-only name falls back to the translated label.
        if (name.isEmpty())
        {
            NAMES.remove(c);
        }
        else
        {
            NAMES.put(c, name);
        }
    }

    /** Restore the default order and clear every custom name. */
    public static void reset()
    {
        ORDER.clear();
        ORDER.addAll(List.of(Category.values()));
        NAMES.clear();
    }

    /** Persist the layout. */
    public static void write(JsonObject json)
    {
        JsonArray order = new JsonArray();
        for (Category c : ORDER)
        {
            order.add(c.name());
        }
        // Stored by constant name, so translations and custom names do not affect the saved order.
        json.add("order", order);
        JsonObject names = new JsonObject();
        for (Map.Entry<Category, String> e : NAMES.entrySet())
        {
            names.addProperty(e.getKey().name(), e.getValue());
        }
        json.add("names", names);
    }

    /**
     * Restore the layout, tolerantly: unknown or repeated category names are skipped, any category
     * the file omits is appended.
     */
    public static void read(JsonObject json)
    {
        // Reset first, so keys missing from the file mean defaults rather than leftover state.
        reset();
        if (json.has("order") && json.get("order").isJsonArray())
        {
            List<Category> read = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("order"))
            {
                // Non-string entries match no category and are skipped.
                Category c = byName(e.isJsonPrimitive() ? e.getAsString() : "");
                if (c != null && !read.contains(c))
                {
                    read.add(c);
                }
            }
            // Appending every omitted category keeps ORDER holding each category exactly once.
            for (Category c : Category.values())
            {
                if (!read.contains(c))
                {
                    read.add(c);
                }
            }
            ORDER.clear();
            ORDER.addAll(read);
        }
        if (json.has("names") && json.get("names").isJsonObject())
        {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("names").entrySet())
            {
                Category c = byName(e.getKey());
                if (c != null && e.getValue().isJsonPrimitive())
                {
                    // Goes through rename so loaded names get the same strip, cap and empty rules.
                    rename(c, e.getValue().getAsString());
                }
            }
        }
    }

    /**
     * Returns null for an unknown name instead of throwing, as valueOf would.
     */
    private static Category byName(String name)
    {
        for (Category c : Category.values())
        {
            if (c.name().equals(name))
            {
                return c;
            }
        }
        return null;
    }
}
