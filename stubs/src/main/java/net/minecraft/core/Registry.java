// Stand-in for the host game's class net.minecraft.core.Registry: only the members the mod calls, written from its callers.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A plain id to value map; {@code getValue} of an unknown id gives the default value when one is set. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private Identifier defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(Identifier id, T value) {
        ResourceKey<T> k = new ResourceKey<>(key.identifier(), id);
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        // A second registration of the same id silently replaces the earlier entry here; the
        // game's registry throws on a duplicate key.
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public void setDefault(Identifier id) {
        this.defaultId = id;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null)
            ref = defaultId == null ? null : byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    /** The raw id: the position in registration order, -1 when not registered. */
    public int getId(T value) {
        int i = 0;
        for (T v : byValue.keySet()) {
            if (v == value)
                return i;
            i++;
        }
        return -1;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    public Collection<T> values() {
        return byValue.keySet();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byValue.keySet().iterator();
    }
}
