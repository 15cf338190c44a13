// Stand-in for the host game's class net.minecraft.core.particles.ParticleOptions: only the members the mod calls, written from its callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
