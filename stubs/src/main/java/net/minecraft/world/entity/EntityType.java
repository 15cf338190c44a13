// Stand-in for the host game's class net.minecraft.world.entity.EntityType: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    private final Identifier id;
    private final EntityDimensions dimensions;

    public EntityType(Identifier id, EntityDimensions dimensions) {
        this.id = id;
        this.dimensions = dimensions;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Identifier id() {
        return id;
    }

    public Component getDescription() {
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
