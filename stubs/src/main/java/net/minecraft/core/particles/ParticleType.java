// Stand-in for the host game's class net.minecraft.core.particles.ParticleType: only the members the mod calls, written from its callers.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public abstract class ParticleType<T extends ParticleOptions> {
    private final Identifier id;

    /**
     * The game gets this id from its registry.
     */
    protected ParticleType(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
