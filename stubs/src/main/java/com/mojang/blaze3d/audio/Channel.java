// Stand-in for the host game's class com.mojang.blaze3d.audio.Channel: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.audio;

import net.minecraft.client.sounds.AudioStream;

/** One OpenAL source playing a sound or a stream; no audio is played here, so no buffer is ever finished. */
public class Channel {
    private final int source;
    private AudioStream stream;

    public Channel(int source) {
        this.source = source;
    }

    /** Starts streaming: the stream's buffers are queued on this channel's source. */
    public void attachStream(AudioStream stream) {
        this.stream = stream;
    }

    /** Unqueues the buffers the source has finished and returns how many there were. */
    private int unqueueProcessed() {
        return 0;
    }

    /** One update of a streaming channel: finished buffers out, new ones read from the stream. */
    public void updateStream() {
        // Only unqueues here; Minecraft's Channel also reads new buffers from the stream and
        // queues them.
        if (stream != null) unqueueProcessed();
    }
}
