// Stand-in for the host game's class net.minecraft.core.component.DataComponentMap: only the members the mod calls, written from its callers.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Component values by type. */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    public DataComponentMap() {
    }

    public DataComponentMap(DataComponentMap other) {
        values.putAll(other.values);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    /**
     * A null value removes the type in this stub, which is a mutable final class; the game's
     * DataComponentMap is a read-only interface with no set or remove.
     */
    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null)
            values.remove(type);
        else
            values.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        values.remove(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap m && values.equals(m.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
