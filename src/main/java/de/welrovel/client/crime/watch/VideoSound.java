package de.welrovel.client.crime.watch;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Streams decoded PCM to Minecraft's OpenAL mixer so video sound follows Minecraft's volume controls.
 */
public class VideoSound extends AbstractSoundInstance implements TickableSoundInstance {
    /** Sample rate of the PCM stream, in Hz. */
    public static final int RATE = 48_000;
    /** Sound id the instance plays under. */
    private static final Identifier SOUND = Identifier.fromNamespaceAndPath("welrovel", "watch_stream");
    /** Least audio a read waits for, in ms. */
    private static final int MIN_BLOCK_MS = 40;
    /** Most audio handed over per read, in ms. */
    private static final int MAX_BLOCK_MS = 120;
    /** How long a queried play position is reused, in ns. */
    private static final long QUERY_NANOS = 50_000_000L;
    /** Ring buffer size, in seconds. */
    private static final int RING_SECONDS = 8;

    /** Channel count of the PCM. */
    private final int channels;
    /** Bytes of 16-bit PCM per millisecond. */
    private final int bytesPerMs;
    /** Audio stream handed to OpenAL. */
    private final PcmStream stream;
    /** Circular PCM storage filled by the pump and drained by {@code take}; guarded by this. */
    private final byte[] ring;
    /**
     * ringStart is the index of the oldest stored byte and ringSize the count of stored bytes,
     * with 0 <= ringSize <= ring.length; both are guarded by this.
     */
    private int ringStart;
    private int ringSize;
    /** Set once the input has run out; guarded by this. */
    private boolean ended;
    /** Set by {@link #stopSound}. */
    private volatile boolean stopped;
    /** Volume in 0.0..1.0, applied every tick. */
    private volatile float targetVolume = 1f;

    /**
     * Creates a PCM audio stream and spawns its thread.
     *
     * @param pcm decoded 16-bit little-endian PCM input
     * @param channels count of channels in the stream
     */
    public VideoSound(InputStream pcm, int channels) {
        super(SOUND, SoundSource.RECORDS, RandomSource.create());
        this.channels = channels;
        // 48 kHz times 2 bytes per sample times channels, per millisecond: stereo gives 96 * 2 =
        // 192 bytes/ms. The division is exact because RATE is a multiple of 1000.
        this.bytesPerMs = RATE * 2 * channels / 1000;
        // Holds RING_SECONDS of audio: for stereo, 192 * 1000 * 8 = 1,536,000 bytes.
        this.ring = new byte[bytesPerMs * 1000 * RING_SECONDS];

        this.stream = new PcmStream();
        // With relative placement and no attenuation the mixer applies no positional falloff, so
        // loudness comes only from volume.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.looping = false;
        this.volume = 1.0F;

        // Started last, once every field pump() uses is set.
        Thread.ofPlatform().daemon().name("CrimeClient video sound").start(() -> pump(pcm));
    }

    /** Sets the volume, clamped to 0.0..1.0. */
    public void setTargetVolume(float v) {
        this.targetVolume = Math.max(0f, Math.min(1f, v));
        // Also written directly so the change is heard before the next tick copies it.
        this.volume = targetVolume;
    }

    /** Stops the thread. */
    public void stopSound() {
        stopped = true;
        // Wakes waiting threads so they can see stopped.
        synchronized (this) {
            notifyAll();
        }
    }

    /** Play position in ms as reported by OpenAL, <code>-1</code> when no source is attached or it is not playing. */
    public long positionMs() {
        return stream.positionMs();
    }

    /** Whether {@link #stopSound} was called. */
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void tick() {
        volume = targetVolume;
    }

    @Override
    public boolean canStartSilent() {
        // Lets the sound start even while volume is 0, so the stream is already running when it
        // becomes audible.
        return true;
    }

    @Override
    public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id, boolean repeatInstantly) {
        // Always the same stream; the loader, id and repeat flag are ignored.
        return CompletableFuture.completedFuture(stream);
    }

    /** Pump thread: copies the input into the ring buffer, waiting while it is full. */
    private void pump(InputStream pcm) {
        byte[] chunk = new byte[16384];
        try (pcm) {
            int n;
            while (!stopped && (n = pcm.read(chunk)) > 0) {
                synchronized (this) {
                    int off = 0;
                    while (off < n && !stopped) {
                        while (ringSize == ring.length && !stopped) wait(200);

                        // Copy up to the end of the array; the rest goes to index 0 on the next pass.
                        int end = (ringStart + ringSize) % ring.length;
                        // Bounded by the input left, the free space and the contiguous room up to
                        // the array end. With a length of 100, start 90 and size 5, end is 95, so
                        // at most 5 bytes fit before wrapping.
                        int count = Math.min(n - off, Math.min(ring.length - ringSize, ring.length - end));
                        System.arraycopy(chunk, off, ring, end, count);
                        ringSize += count;
                        off += count;
                        // Wakes take() waiting for its minimum.
                        notifyAll();
                    }
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // Read failure or interruption counts as end of stream.
        }
        // Set on EOF, stop and failure alike, so take() stops waiting for data that will never
        // come.
        synchronized (this) {
            ended = true;
            notifyAll();
        }
    }

    /** Hands out up to {@code max} bytes of whole frames, waiting up to 400 ms for at least {@code min}; may return fewer. */
    private synchronized int take(byte[] out, int min, int max) throws InterruptedException {
        // The deadline is absolute, so spurious wakeups and pump notifications cannot extend the wait.
        long deadline = System.nanoTime() + 400_000_000L;
        while (ringSize < min && !ended && !stopped) {
            long left = deadline - System.nanoTime();
            if (left <= 0) break;
            // At least 1 ms, because wait(0) would wait without a timeout.
            wait(Math.max(1, left / 1_000_000));
        }
        // Only whole frames are handed out.
        int frame = 2 * channels;
        int n = Math.min(max, ringSize);
        // Rounds down to whole frames: stereo frames are 4 bytes, so 1023 becomes 1020.
        n -= n % frame;
        for (int done = 0; done < n; ) {
            // Copy as much as possible contiguously, from the start index up to the end of the array; the other piece starts from index 0 in the next iteration.
            int count = Math.min(n - done, ring.length - ringStart);
            System.arraycopy(ring, ringStart, out, done, count);
            ringStart = (ringStart + count) % ring.length;
            ringSize -= count;
            done += count;
        }
        // Wakes the pump waiting for free space.
        notifyAll();
        return n;
    }

    /** Callbacks from the OpenAL source playing the stream. */
    public interface Clock {
        /** Called with the OpenAL source the stream plays on. */
        void attached(int source);

        /** OpenAL finished with the oldest {@code buffers} buffers of the source. */
        void played(int buffers);
    }

    private class PcmStream implements AudioStream, Clock {
        /** Sizes of buffers handed to OpenAL but not yet played. */
        private final ArrayDeque<Integer> queued = new ArrayDeque<>();
        /**
         * MAX_BLOCK_MS of audio; for stereo 192 * 120 = 23,040 bytes.
         */
        private final byte[] block = new byte[bytesPerMs * MAX_BLOCK_MS];
        /** Direct buffer for the handover to OpenAL, reused across reads. */
        private ByteBuffer out;
        /** OpenAL source id, 0 when none. */
        private volatile int source;
        /** Bytes of buffers OpenAL has finished. */
        private long playedBytes;
        /**
         * Cache for positionMs(); a lastPositionMs of -1 forces a fresh query.
         */
        private long lastQueryNanos;
        private long lastPositionMs = -1;

        @Override
        public AudioFormat getFormat() {
            return new AudioFormat(RATE, 16, channels, true, false);
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // Whole frames only, at most one block.
            int max = Math.min(size - size % (2 * channels), block.length);
            int n;
            try {
                // Waits for at least MIN_BLOCK_MS of audio, or until the deadline.
                n = take(block, Math.min(max, bytesPerMs * MIN_BLOCK_MS), max);
            } catch (InterruptedException e) {
                n = 0;
            }
            // An empty ring while the stream still runs is a stall: silence is handed over so the source keeps playing.
            if (n == 0 && !ended && !stopped) {
                // 20 ms of silence (3,840 bytes for stereo), always whole frames since bytesPerMs
                // is a multiple of the frame size.
                n = Math.min(max, bytesPerMs * (MIN_BLOCK_MS / 2));
                Arrays.fill(block, 0, n, (byte) 0);
            }
            synchronized (this) {
                // Sizes are queued in buffer order so played() can add the oldest first; empty
                // reads are not counted.
                if (n > 0) queued.add(n);
            }

            // Allocate direct buffer only when needed for the OpenAL handover, and reuse it afterwards.
            if (out == null) out = ByteBuffer.allocateDirect(block.length).order(ByteOrder.LITTLE_ENDIAN);
            out.clear();
            // The returned buffer is overwritten by the next read.
            return out.put(block, 0, n).flip();
        }

        @Override
        public void attached(int source) {
            this.source = source;
        }

        @Override
        public synchronized void played(int buffers) {
            for (int i = 0; i < buffers && !queued.isEmpty(); i++) {
                // OpenAL finishes buffers in queue order, so polling the oldest sizes matches
                // them.
                playedBytes += queued.poll();
            }
        }

        /** Play position in ms, queried from OpenAL at most every {@link #QUERY_NANOS}. */
        long positionMs() {
            int s = source;
            if (s == 0) {
                return -1;
            }
            // Between queries, extrapolate from the last queried position.
            long now = System.nanoTime();
            if (lastPositionMs < 0 || now - lastQueryNanos >= QUERY_NANOS) {
                lastPositionMs = queryPositionMs(s);
                lastQueryNanos = now;
            }
            // Adds the wall time since the query. Right after a -1 result the elapsed time is 0,
            // so -1 is returned.
            return lastPositionMs + (now - lastQueryNanos) / 1_000_000;
        }

        private long queryPositionMs(int s) {
            // Only a playing or paused source has a meaningful offset.
            int state = AL10.alGetSourcei(s, AL10.AL_SOURCE_STATE);
            if (state != AL10.AL_PLAYING && state != AL10.AL_PAUSED) {
                return -1;
            }
            long pos;
            synchronized (this) {
                pos = playedBytes;
            }
            // The byte offset counts within the still-queued buffers; adding the finished bytes
            // gives total bytes played. For example, 960,000 stereo bytes give 5,000 ms.
            pos += AL10.alGetSourcei(s, AL11.AL_BYTE_OFFSET);
            return pos / bytesPerMs;
        }

        @Override
        public void close() throws IOException {
            // Detach first so positionMs stops querying the old source.
            source = 0;
            // Also ends the pump thread.
            stopSound();
        }
    }
}
