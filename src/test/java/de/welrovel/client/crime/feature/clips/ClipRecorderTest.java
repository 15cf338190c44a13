/*
 * Checks that a replay clip spanning a window resize is written as an AVI whose frames all share
 * one size. The test feeds frames to ClipRecorder.afterFrame as the render hook would, asks
 * ClipRecorder.save to write the clip, then waits for a complete file under clips/ and parses its
 * RIFF layout by hand. complete, fourcc and find are the small readers that parse relies on.
 */
package de.welrovel.client.crime.feature.clips;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Modules;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Replay clips: frames fed as the render hook does, saved as an AVI under clips/. */
class ClipRecorderTest {
    @Test
    void clipAcrossHeightChangeHoldsOneFrameSize() throws Exception {
        Minecraft mc = TestGame.get();
        boolean was = Modules.replayClips.enabled();
        Path clips = mc.gameDirectory.toPath().resolve("clips");
        // The override builds its texture from the target's current width and height, so changing
        // height changes the size of the frames fed in.
        RenderTarget target = new RenderTarget(64, 48) {
            @Override
            public GpuTexture getColorTexture() {
                return new GpuTexture("color", TextureFormat.RGBA8, width, height);
            }
        };
        Path avi = null;
        try {
            Modules.replayClips.setEnabled(true);
            for (int i = 0; i < 8; i++) {
                // From the fifth frame on the height is 40, yet the saved clip must still hold a
                // single frame size of 64 by 40.
                if (i == 4) target.height = 40;  // window resized in height only
                ClipRecorder.afterFrame(target);
                Thread.sleep(60);
            }
            Thread.sleep(400);
            ClipRecorder.save(mc);
            // Polls up to 100 times at 50 ms, about 5 s, for an .avi that complete accepts,
            // because the file may appear after save returns.
            for (int i = 0; i < 100 && avi == null; i++) {
                Thread.sleep(50);
                try (Stream<Path> files = Files.exists(clips) ? Files.list(clips) : Stream.empty()) {
                    avi = files.filter(p -> p.toString().endsWith(".avi")).findFirst()
                            .filter(p -> complete(p)).orElse(null);
                }
            }
            assertNotNull(avi, "a clip is saved");
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(avi)).order(ByteOrder.LITTLE_ENDIAN);
            // Skips the 8-byte header of the avih chunk (tag and size). In the AVI main header
            // that follows, the width sits at offset 32 and the height at 36.
            int avih = find(b, "avih") + 8;
            int w = b.getInt(avih + 32), h = b.getInt(avih + 36);
            assertEquals(64, w);
            assertEquals(40, h);
            int frames = 0;
            // Chunks start 4 bytes after the movi tag. Each 00dc chunk holds its tag, a 4-byte
            // length and the data padded to an even size, so the step is 8 + len + (len & 1); for
            // len 101 that is 110. The loop ends at the first other tag, or when fourcc returns
            // "".
            for (int pos = find(b, "movi") + 4; fourcc(b, pos).equals("00dc"); frames++) {
                int len = b.getInt(pos + 4);
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(b.array(), pos + 8, len));
                assertEquals(w + "x" + h, img.getWidth() + "x" + img.getHeight());
                pos += 8 + len + (len & 1);
            }
            assertTrue(frames >= 2, "frames " + frames);
        } finally {
            Modules.replayClips.setEnabled(was);
            ClipRecorder.afterFrame(target);
            if (avi != null) Files.delete(avi);
        }
    }

    private static boolean complete(Path p) {
        try {
            byte[] head = Files.readAllBytes(p);
            // The RIFF size at offset 4 counts everything after the first 8 bytes, so size + 8
            // equal to the file length means the file is fully written. A read failure counts as
            // incomplete.
            return head.length >= 8 && ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4) + 8 == head.length;
        } catch (Exception e) {
            return false;
        }
    }

    private static String fourcc(ByteBuffer b, int pos) {
        // Returns "" when fewer than 4 bytes remain, and "" never equals a tag.
        return pos + 4 > b.limit() ? "" : new String(b.array(), pos, 4, StandardCharsets.US_ASCII);
    }

    private static int find(ByteBuffer b, String tag) {
        // Scans byte by byte for the first match and fails the test when the tag is missing.
        for (int i = 0; i + 4 <= b.limit(); i++)
            if (fourcc(b, i).equals(tag)) return i;
        throw new AssertionError("no " + tag);
    }
}
