package de.welrovel.client.crime.watch;

import de.welrovel.client.WelroVelClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * Decodes a video with ffmpeg and shows it on the same clock as its sound.
 *
 * Frames are read ahead of the clock into a bounded queue, so a stutter in ffmpeg does not
 * immediately become a stutter on screen. The picture follows the position the sound reports,
 * or the wall clock if no sound shows up.
 */
public final class VideoPlayer {
    public static final int FPS = 30;

    public final int width;
    public final int height;
    private final MediaTools.Tools tools;
    private final MediaSource.Resolved media;
    private final int channels;
    private final Identifier textureId;
    private DynamicTexture texture;
    private boolean hasPicture;

    private volatile @Nullable Process process;
    private volatile @Nullable VideoSound sound;
    private boolean soundStarted;
    /** How long after the first frame to wait for the sound's clock before following the wall clock. */
    private static final long NO_SOUND_NANOS = 3_000_000_000L;
    private final ArrayBlockingQueue<Frame> frames;
    private final ArrayBlockingQueue<byte[]> pool;
    private volatile boolean decoderDone;
    private volatile int generation;

    private long basePositionMs;
    private long firstFrameNanos = -1;
    /** Only used if real sound never shows up; see {@link #update()}. */
    private long wallStartNanos = -1;
    private boolean playing;
    private boolean closed;
    private float volume = 1f;

    private static final int QUEUE_BYTES = 80 * 1024 * 1024;
    private static int textures;

    private record Frame(byte[] pixels, long ptsMs) {
    }

    /** The decoded size follows {@code height}, so each quality streams the pixels it needs. */
    public VideoPlayer(MediaTools.Tools tools, MediaSource.Resolved media, int height, int channels) {
        this.tools = tools;
        this.media = media;
        this.height = height;
        // 16:9 width rounded down to even: 480 gives 852, 720 gives 1280.
        this.width = height * 16 / 9 / 2 * 2;
        this.channels = channels;
        // Frame count for about 80 MiB, kept between 12 and 45: at 852x480 the count is 51,
        // clamped to 45 (1.5 s at 30 fps); at 1280x720 it is 22.
        int queue = Math.clamp(QUEUE_BYTES / (width * height * 4), 12, 45);
        frames = new ArrayBlockingQueue<>(queue);
        // Buffers offered to a full pool are dropped and left to the garbage collector.
        pool = new ArrayBlockingQueue<>(queue + 4);
        this.textureId = Identifier.fromNamespaceAndPath("welrovel", "watch/" + (textures++));
    }

    public MediaSource.Resolved media() {
        return media;
    }

    public Identifier texture() {
        return textureId;
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    public boolean playing() {
        return playing;
    }

    public boolean loading() {
        // Loading means playing, but neither the sound nor the wall clock has started yet.
        return playing && clockMs() < 0;
    }

    public boolean ended() {
        // Ended only once the decoder has stopped and every queued frame has been shown.
        return decoderDone && frames.isEmpty() && !loading();
    }

    /** Where playback is. Taken from the sound while it exists, so we report what we hear. */
    public long positionMs() {
        long clock = playing ? clockMs() : -1;
        return clock < 0 ? basePositionMs : basePositionMs + clock;
    }

    /**
     * Milliseconds played since the start position: from the sound while it reports a
     * position, otherwise from the wall clock once that has started, otherwise -1.
     */
    private long clockMs() {
        VideoSound s = sound;
        long heard = s == null ? -1 : s.positionMs();
        if (heard >= 0) return heard;
        return wallStartNanos >= 0 ? (System.nanoTime() - wallStartNanos) / 1_000_000 : -1;
    }

    public void setVolume(float v) {
        volume = v;
        VideoSound s = sound;
        if (s != null) s.setTargetVolume(v);
    }

    /** Starts playback at {@code positionMs}. Restarting from there is the only way to seek. */
    public void play(long positionMs) {
        stopProcesses();
        // A live stream always counts from 0, because ffmpeg is not told a start position for it.
        basePositionMs = media.live() ? 0 : Math.max(0, positionMs);
        firstFrameNanos = -1;
        wallStartNanos = -1;
        soundStarted = false;
        playing = true;
        decoderDone = false;
        // stopProcesses bumps generation, so every thread started for an older play() stops or
        // discards what it made.
        int gen = generation;
        long base = basePositionMs;

        // ffmpeg sends its sound to a loopback socket opened here. Starting it happens on the
        // executor; reading the picture and waiting for the sound connection get their own threads.
        Watch.EXECUTOR.execute(() -> {
            ServerSocket server = null;
            Process p = null;
            try {
                // Port 0 picks a free port; a backlog of 1 is enough for ffmpeg's single
                // connection.
                server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                server.setSoTimeout(30_000);
                p = MediaTools.start(command(base, server.getLocalPort()), "ffmpeg");
                Watch.track(p);
            } catch (IOException e) {
                WelroVelClient.LOGGER.warn("Could not start ffmpeg", e);
            }
            // A play, pause or close during start-up has already moved the generation on, so this
            // process is discarded.
            if (gen != generation || p == null) {
                if (p != null) p.destroyForcibly();
                closeQuietly(server);
                return;
            }
            process = p;
            Process proc = p;
            ServerSocket srv = server;
            Thread.ofPlatform().daemon().name("CrimeClient video decoder").start(() -> readFrames(proc, base, gen));
            Thread.ofPlatform().daemon().name("CrimeClient video sound link").start(() -> connectSound(srv, gen));
        });
    }

    private void connectSound(ServerSocket server, int gen) {
        // accept() gives up after 30 s if ffmpeg never connects.
        try (server) {
            Socket client = server.accept();
            VideoSound s = new VideoSound(client.getInputStream(), channels);
            s.setTargetVolume(volume);
            // The lock with stopProcesses means a sound is either published before the bump, and
            // stopped by it, or sees the new generation and stops itself.
            synchronized (this) {
                if (gen == generation) {
                    sound = s;
                    return;
                }
            }
            s.stopSound();
            client.close();
        } catch (IOException ignored) {
            // ffmpeg never connected or the socket was closed; play on without sound.
        }
    }

    private static void closeQuietly(@Nullable ServerSocket server) {
        if (server != null) try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public void pause() {
        basePositionMs = positionMs();
        playing = false;
        stopProcesses();
    }

    /** Restarting from the new position is the only thing that gets there for every format. */
    public void seek(long positionMs) {
        if (playing) play(positionMs);
        else basePositionMs = Math.max(0, positionMs);
    }

    public void close() {
        closed = true;
        playing = false;
        stopProcesses();
        // The texture is freed on the render thread; this can be called from anywhere.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (texture == null) return;
            mc.getTextureManager().release(textureId);
            texture = null;
        });
    }

    /** Uploads the newest frame the clock has reached. Call this before drawing. */
    public void update() {
        if (closed) return;
        if (texture == null) {
            texture = new DynamicTexture(() -> "CrimeClient watch party", width, height, false);
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
        }
        if (!playing) return;

        VideoSound s = sound;
        // The sound is handed to the sound manager once per play().
        if (s != null && !soundStarted) {
            soundStarted = true;
            Minecraft.getInstance().getSoundManager().play(s);
        }

        // Once the first frame is there, give the sound NO_SOUND_NANOS to report a position
        // before falling back to the wall clock.
        Frame first = frames.peek();
        if (first != null && firstFrameNanos < 0) firstFrameNanos = System.nanoTime();
        // The wall clock only takes over when the sound has reported nothing 3 s after the first
        // frame.
        if (wallStartNanos < 0 && firstFrameNanos >= 0 && (s == null || s.positionMs() < 0)
                && System.nanoTime() - firstFrameNanos > NO_SOUND_NANOS) {
            wallStartNanos = System.nanoTime();
        }

        long now = clockMs();
        if (now < 0) {
            // Still buffering: show the very first frame if it already exists.
            if (!hasPicture && first != null) upload(first.pixels());
            return;
        }
        long position = basePositionMs + now;
        Frame show = null;
        // Everything the clock has passed is taken; only the newest is uploaded and skipped
        // buffers go back to the pool. At 1000 ms, frames 933, 966 and 1000 give one upload of
        // 1000.
        for (Frame f = frames.peek(); f != null && f.ptsMs() <= position; f = frames.peek()) {
            frames.poll();
            if (show != null) pool.offer(show.pixels());
            show = f;
        }
        if (show != null) {
            upload(show.pixels());
            // The pixels were copied into the texture above, so the buffer can be reused straight
            // away.
            pool.offer(show.pixels());
        }
    }

    private void upload(byte[] pixels) {
        // Pixels are copied straight into the texture's native memory, so each frame must be
        // exactly width*height*4 RGBA bytes.
        MemoryUtil.memByteBuffer(texture.getPixels().getPointer(), width * height * 4).put(0, pixels);
        texture.upload();
        hasPicture = true;
    }

    private void readFrames(Process p, long base, int gen) {
        int size = width * height * 4;
        long index = 0;
        try (InputStream in = p.getInputStream()) {
            while (!closed && gen == generation) {
                byte[] px = pool.poll();
                if (px == null) px = new byte[size];
                int n = in.readNBytes(px, 0, size);
                // A short read means ffmpeg ended or was killed; a partial frame is never queued.
                if (n < size) break;
                // Timestamps come from the frame index at the fixed FPS: base 60000 with index 45
                // gives 61500.
                Frame f = new Frame(px, base + index * 1000 / FPS);
                index++;
                // Offers share the lock with the generation bump in stopProcesses, so a frame is
                // either queued before the bump and drained there, or never queued. Between tries
                // the loop waits one frame interval instead of blocking on a full queue.
                while (!closed) {
                    synchronized (this) {
                        if (gen != generation || frames.offer(f)) break;
                    }
                    // Queue full: wait for the picture to catch up.
                    Thread.sleep(1000 / FPS);
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // Stopped, or the process went away while we were reading.
        }
        // A decoder from an older generation ending late must not mark the current one as done.
        if (gen == generation) decoderDone = true;
    }

    /** ffmpeg input options for one URL: start position, HTTP headers, reconnects and allowed protocols. */
    private List<String> input(String url, long positionMs) {
        List<String> cmd = new ArrayList<>();
        // A live stream cannot be started at a position.
        if (!media.live() && positionMs > 0) {
            cmd.add("-ss");
            // Locale.ROOT keeps a decimal point: 61500 ms becomes "61.500".
            cmd.add(String.format(Locale.ROOT, "%.3f", positionMs / 1000.0));
        }
        Map<String, String> headers = media.headers();
        if (!headers.isEmpty() && url.startsWith("http")) {
            StringBuilder b = new StringBuilder();
            headers.forEach((k, v) -> {
                // ffmpeg takes the user agent as its own option; all other headers are joined into
                // one CRLF-separated block.
                if (k.equalsIgnoreCase("User-Agent")) {
                    cmd.add("-user_agent");
                    cmd.add(v);
                } else {
                    b.append(k).append(": ").append(v).append("\r\n");
                }
            });
            if (!b.isEmpty()) {
                cmd.add("-headers");
                cmd.add(b.toString());
            }
        }
        // No reconnect options for HLS playlists.
        if (url.startsWith("http") && !url.contains(".m3u8")) {
            cmd.addAll(List.of("-reconnect", "1", "-reconnect_streamed", "1", "-reconnect_delay_max", "4"));
        }
        cmd.add("-protocol_whitelist");
        // Remote inputs may use only network protocols, and local inputs only files.
        cmd.add(url.startsWith("http") ? "http,https,tcp,tls,crypto" : "file,crypto");
        cmd.add("-i");
        cmd.add(url);
        return cmd;
    }

    private List<String> command(long positionMs, int soundPort) {
        List<String> cmd = new ArrayList<>(List.of(tools.ffmpeg().toString(), "-hide_banner", "-loglevel", "error",
                "-nostdin", "-filter_threads", "1"));
        cmd.addAll(List.of("-threads", "2"));
        cmd.addAll(input(media.video(), positionMs));
        // The trailing "?" makes the audio map optional, so a video without sound still runs. A
        // separate audio input is input 1.
        String audioStream = "0:a:0?";
        if (media.audio() != null) {
            cmd.addAll(input(media.audio(), positionMs));
            audioStream = "1:a:0?";
        }
        // The picture goes to stdout as raw RGBA, the sound to the loopback socket as 16-bit PCM.
        cmd.addAll(List.of("-map", "0:v:0", "-an", "-sn", "-vf",
                "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease:flags=fast_bilinear,"
                        + "pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2:black,fps=" + FPS,
                "-pix_fmt", "rgba", "-f", "rawvideo", "pipe:1"));
        cmd.addAll(List.of("-map", audioStream, "-vn", "-sn",
                "-ac", String.valueOf(channels), "-ar", String.valueOf(VideoSound.RATE),
                "-f", "s16le", "tcp://127.0.0.1:" + soundPort));
        return cmd;
    }

    private void stopProcesses() {
        Process p = process;
        VideoSound s;
        synchronized (this) {
            // The bump and the sound handover share the lock used in connectSound.
            generation++;
            s = sound;
            sound = null;
        }
        process = null;
        if (s != null) {
            s.stopSound();
            // The sound manager is only called on the client thread.
            Minecraft.getInstance().execute(() -> Minecraft.getInstance().getSoundManager().stop(s));
        }
        // The process is killed on the executor, not on the calling thread.
        if (p != null) Watch.EXECUTOR.execute(p::destroyForcibly);

        // Hand queued frames back to the pool for reuse.
        Frame f;
        while ((f = frames.poll()) != null) pool.offer(f.pixels());
    }
}
