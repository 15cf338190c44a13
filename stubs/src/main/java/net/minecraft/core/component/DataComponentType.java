// Stand-in for the host game's class net.minecraft.core.component.DataComponentType: only the members the mod calls, written from its callers.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
