package de.welrovel.client.crime.feature.clips;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.module.Modules;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;

/**
 * Keeps the last seconds of the game as JPEG frames in memory and saves them
 * as an AVI on request.
 *
 * {@link #afterFrame} copies the color texture into a GPU buffer; once the copy
 * is done, a worker thread downscales the frame, encodes it as JPEG and adds it
 * to the ring. The ring is capped by {@link #MAX_RING_BYTES} and drops its
 * oldest frames first.
 */
public final class ClipRecorder {

    /** 480p / 720p / 1080p. */
    private static final int[] HEIGHTS = { 480, 720, 1080 };
    /**
     * Indexed by the FPS setting; indexes past the end use the last entry.
     */
    private static final int[] FPS = { 15, 20, 30 };

    /** Maximum number of GPU readbacks in flight. */
    private static final int MAX_IN_FLIGHT = 3;

    private record Frame(long time, byte[] jpeg, int w, int h) {
    }

    /**
     * One thread and at most 4 queued frames. When the queue is full, the discard policy drops the
     * frame without any error.
     */
    private static final ExecutorService ENCODER = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(4),
            r -> {
                Thread t = new Thread(r, "CrimeClient clips");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            },
            // Full = the frame is skipped instead of delaying the render thread.
            new ThreadPoolExecutor.DiscardPolicy());
    /** Oldest frame first; guarded by {@code synchronized (RING)}. */
    private static final ArrayDeque<Frame> RING = new ArrayDeque<>();
    /** Soft upper bound for the ring's compressed frames. */
    private static final long MAX_RING_BYTES = Math.min(256L << 20, Runtime.getRuntime().maxMemory() / 8);

    private static long lastCapture;
    private static long ringBytes;
    private static int inFlight;
    private static boolean saving;

    private ClipRecorder() {
    }

    private static boolean active() {
        return Modules.replayClips != null && Modules.replayClips.enabled();
    }

    /** Captures the target's color texture when the next frame slot is due. */
    public static void afterFrame(RenderTarget target) {
        // The empty check runs outside the lock, so the lock is taken only when there is something
        // to clear.
        if (!active()) {
            if (!RING.isEmpty()) {
                synchronized (RING) {
                    RING.clear();
                    ringBytes = 0;
                }
            }
            return;
        }

        long now = System.nanoTime();
        // At 30 fps the interval is 33,333,333 ns.
        long interval = 1_000_000_000L / FPS[Math.min(FPS.length - 1, Modules.replayClipFps.index())];
        long next = lastCapture + interval;
        // A capture may come up to a quarter interval early, about 8.3 ms at 30 fps. This keeps
        // frames that land just before their slot.
        if (now < next - interval / 4 || inFlight >= MAX_IN_FLIGHT) {
            // Not yet time for the next frame, or too many readbacks pending.
            return;
        }
        // Keep fixed slots unless capture fell more than one interval behind.
        lastCapture = now - next > interval ? now : next;

        GpuTexture texture = target.getColorTexture();
        if (texture == null) {
            return;
        }
        int w = target.width;
        int h = target.height;
        int bs = texture.getFormat().blockSize();
        // The copy and encode() read exactly 4 bytes per pixel. Other formats and frames smaller
        // than 16 pixels on a side are skipped.
        if (bs != 4 || w < 16 || h < 16) {
            return;
        }
        // Height of the encoded frame.
        int outH = Math.min(h, HEIGHTS[Math.min(HEIGHTS.length - 1, Modules.replayClipQuality.index())]);
        long time = System.currentTimeMillis();
        // Counted before the asynchronous copy. The callback's finally block lowers the count
        // again even if mapping fails.
        inFlight++;

        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
                () -> "CrimeClient clip frame",
                9, (long) w * h * bs);
        RenderSystem.getDevice().createCommandEncoder()
                .copyTextureToBuffer(texture, buffer, 0L, () -> {
                    byte[] pixels;
                    try (GpuBufferSlice.MappedView read = buffer.map(true, false)) {
                        ByteBuffer data = read.data();
                        pixels = new byte[w * h * 4];
                        data.get(0, pixels);
                    } finally {
                        // The pixels are copied out first, so the buffer is closed before encoding
                        // starts.
                        buffer.close();
                        inFlight--;
                    }
                    // Queued only after the finally block. A full queue drops the frame here.
                    ENCODER.execute(() -> encode(time, pixels, w, h, outH));
                }, 0);
    }

    /** On the worker thread: downscale to even dimensions, JPEG, ring. */
    private static void encode(long time, byte[] rgba, int w, int h, int outH) {
        try {
            // Keeps the aspect ratio, then rounds width and height down to even numbers. At
            // 1366×768 → 720 this gives 1281, which becomes 1280. A 719-pixel source becomes 718
            // high.
            int outW = Math.max(2, Math.round((float) (w * outH) / h)) & ~1;
            outH &= ~1;
            BufferedImage img = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[outW];
            // Average a few sampled source pixels for each output pixel.
            for (int y = 0; y < outH; y++) {
                // Each output pixel covers a source box at least one pixel wide in each direction,
                // so n is never 0.
                int sy0 = (int) ((long) y * h / outH);
                int sy1 = Math.max(sy0 + 1, (int) ((long) (y + 1) * h / outH));
                for (int x = 0; x < outW; x++) {
                    int sx0 = (int) ((long) x * w / outW);
                    int sx1 = Math.max(sx0 + 1, (int) ((long) (x + 1) * w / outW));
                    int r = 0, g = 0, b = 0, n = 0;
                    // Sampling at half-box steps means a 4-pixel box adds 2 samples per axis and a
                    // 1-pixel box adds 1.
                    int stepY = Math.max(1, (sy1 - sy0) / 2);
                    int stepX = Math.max(1, (sx1 - sx0) / 2);
                    for (int sy = sy0; sy < sy1; sy += stepY) {
                        // Source rows are stored bottom-up.
                        int base = (h - 1 - sy) * w;
                        for (int sx = sx0; sx < sx1; sx += stepX) {
                            int i = (base + sx) * 4;
                            r += rgba[i] & 0xff;
                            g += rgba[i + 1] & 0xff;
                            b += rgba[i + 2] & 0xff;
                            n++;
                        }
                    }
                    row[x] = r / n << 16 | g / n << 8 | b / n;
                }
                img.setRGB(0, y, outW, 1, row, 0, outW);
            }
            byte[] jpeg = jpeg(img, 0.8f);
            // The clip length setting is in seconds; keep is in milliseconds.
            long keep = Math.round(Modules.replayClipLength.get() * 1000);
            synchronized (RING) {
                RING.addLast(new Frame(time, jpeg, outW, outH));
                ringBytes += jpeg.length;
                // Drop frames older than the clip length, of another size, or
                // beyond the memory cap.
                while (!RING.isEmpty() && (time - RING.peekFirst().time() > keep
                        || RING.peekFirst().w() != outW || RING.peekFirst().h() != outH || ringBytes > MAX_RING_BYTES)) {
                    ringBytes -= RING.removeFirst().jpeg().length;
                }
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Clip frame failed", e);
        }
    }

    private static byte[] jpeg(BufferedImage img, float quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64 * 1024);
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    /** Writes the buffered frames to {@code clips/<timestamp>.avi} on a background thread. */
    public static void save(Minecraft mc) {
        if (!active()) {
            Notify.show(Lang.tr("Replay-Clips sind aus"),
                    Lang.tr("Schalte das Modul im CrimeClient-Menü ein"),
                    Items.CLOCK, 0xFFFFC23D);
            return;
        }
        List<Frame> frames;
        synchronized (RING) {
            // Works on a snapshot, so encoding can keep adding to the ring while the file is
            // written.
            frames = new ArrayList<>(RING);
        }
        // With fewer than two frames there is no interval to measure, and the method returns
        // without a message.
        if (frames.size() < 2) {
            return;
        }
        // Only one save runs at a time; other requests are ignored until it ends.
        if (saving) {
            return;
        }
        saving = true;
        Date now = new Date();
        Path file = mc.gameDirectory.toPath().resolve("clips")
                .resolve(new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(now) + ".avi");
        String time = new SimpleDateFormat("HH:mm:ss").format(now);
        Thread thread = new Thread(() -> {
            try {
                Frame first = frames.getFirst();
                Frame last = frames.getLast();
                List<byte[]> jpegs = new ArrayList<>(frames.size());
                for (Frame f : frames) {
                    jpegs.add(f.jpeg());
                }
                // Stretch the timeline over the real capture time: the MJPEG rhythm
                // is whatever we measured, not the FPS setting.
                long micros = (last.time() - first.time()) * 1000 / (frames.size() - 1);
                MjpegAviWriter.write(file, jpegs, first.w(), first.h(), micros);
                // 300 × 33,344 µs is 10.0032 s, shown as 10 s.
                long seconds = Math.round(frames.size() * micros / 1e6);
                // The notice is posted through mc.execute so it runs on the client thread.
                mc.execute(() -> Notify.show(Lang.tr("Clip gespeichert"),
                        seconds + " s  ·  " + time, Items.RECOVERY_COMPASS, 0));
            } catch (Exception e) {
                WelroVelClient.LOGGER.warn("Could not save clip {}", file, e);
                mc.execute(() -> Notify.show(Lang.tr("Clip fehlgeschlagen"),
                        Lang.tr(String.valueOf(e.getMessage())), Items.BARRIER, 0xFFFF5555));
            } finally {
                // Cleared in finally so a failed save does not block later saves.
                saving = false;
            }
        }, "CrimeClient clip save");
        thread.setDaemon(true);
        thread.start();
    }

    /** Number of frames currently buffered. */
    public static int buffered() {
        synchronized (RING) {
            return RING.size();
        }
    }
}
