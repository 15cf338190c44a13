// Stand-in for the host game's class net.minecraft.tags.TagKey: only the members the mod calls, written from its callers.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** A named tag; here it holds its members directly. */
public final class TagKey<T> {
    private final Identifier location;
    private final Set<T> members;

    public TagKey(Identifier location, Set<T> members) {
        this.location = location;
        this.members = members;
    }

    public Identifier location() {
        return location;
    }

    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
