// Stand-in for the host game's interface net.minecraft.client.resources.sounds.TickableSoundInstance: only the members the mod uses, written from its callers.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
