// Stand-in for the host game's class net.minecraft.world.phys.HitResult: only the members the mod calls, written from its callers.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }
}
