// Stand-in for the host game's class net.minecraft.client.sounds.SoundManager: only the members the mod calls, written from its callers.
// Nothing is heard: played sounds are kept in a list until stopped, tickable ones are ticked with the client.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public synchronized void play(SoundInstance sound) {
        net.minecraft.server.packs.resources.ResourceManager.checkSound(sound.getIdentifier());
        playing.add(sound);
        played.add(sound);
    }

    public synchronized void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public synchronized boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Host side: the sounds playing now. */
    public synchronized List<SoundInstance> playing() {
        return new ArrayList<>(playing);
    }

    /** Host side: every sound played so far. */
    public synchronized List<SoundInstance> played() {
        return new ArrayList<>(played);
    }

    /** Host side: ticks the tickable sounds and drops the stopped ones. */
    public void tick() {
        for (SoundInstance s : playing()) {
            if (s instanceof TickableSoundInstance t) {
                if (t.isStopped()) stop(s);
                else t.tick();
            } else {
                stop(s);
            }
        }
    }
}
