// Stand-in for the host game's class net.minecraft.client.sounds.SoundManager: only the members the mod calls, written from its callers.
// Nothing is heard: played sounds are kept in a list until stopped, tickable ones are ticked with the client;
// a streamed sound's stream is attached to a channel of its own, which takes nothing from it.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundInstance, Channel> streams = new IdentityHashMap<>();
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();

    public synchronized void play(SoundInstance sound) {
        boolean stream = net.minecraft.server.packs.resources.ResourceManager.checkSound(sound.getIdentifier());
        playing.add(sound);
        played.add(sound);
        if (stream) {
            // no OpenAL here, so the channel has no source (0)
            Channel channel = new Channel(0);
            streams.put(sound, channel);
            sound.getAudioStream(buffers, sound.getIdentifier(), false).thenAccept(s -> {
                channel.attachStream(s);
                System.out.println("[sound] stream " + sound.getIdentifier() + " attached to a channel");
            });
        }
    }

    public synchronized void stop(SoundInstance sound) {
        playing.remove(sound);
        streams.remove(sound);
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
                Channel channel;
                synchronized (this) {
                    channel = streams.get(s);
                }
                if (channel != null) channel.updateStream();
            } else {
                // A sound that is not tickable is stopped on its first tick here, however long it
                // is; the game keeps such a sound until its channel has played it out.
                stop(s);
            }
        }
    }
}
