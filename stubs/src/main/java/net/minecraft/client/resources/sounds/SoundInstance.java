// Stand-in for the host game's interface net.minecraft.client.resources.sounds.SoundInstance: only the members the mod uses, written from its callers.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    boolean isRelative();

    Attenuation getAttenuation();

    default boolean canStartSilent() {
        return false;
    }

    /**
     * Always fails here; the game's default loads the stream through the buffer library.
     */
    default CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id, boolean repeatInstantly) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("no sound engine"));
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
