// Stand-in for the host game's interface net.minecraft.client.sounds.AudioStream: only the members the mod implements, written from its callers.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    ByteBuffer read(int size) throws IOException;

    @Override
    void close() throws IOException;
}
