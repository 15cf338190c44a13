package de.welrovel.client.crime.feature.clips;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Writes a list of JPEG frames as an MJPEG-in-AVI file: RIFF header, one
 * hdrl, one movi LIST with one {@code 00dc} chunk per frame, and an idx1
 * index.
 *
 * No dependency and no frame re-encoding — the captured JPEGs are the chunks.
 */
public final class MjpegAviWriter {

    private MjpegAviWriter() {
    }

    /**
     * @param microsPerFrame duration of one frame in microseconds; sets the
     *                       playback rate
     */
    public static void write(Path file, List<byte[]> frames, int width, int height,
            long microsPerFrame) throws IOException {
        // RIFF chunks start with their size, so every size is worked out before the one pass of
        // writing.
        int n = frames.size();
        long moviSize = 4; // "movi"
        int maxFrame = 0;
        for (byte[] f : frames) {
            // Each chunk has an 8-byte header, and its data is padded to an even length.
            moviSize += 8 + pad(f.length);
            maxFrame = Math.max(maxFrame, f.length);
        }
        // strl is 116 bytes and hdrl is 192, both counting their own fourcc but not the LIST
        // header.
        int strl = 4 + (8 + 56) + (8 + 40); // strl + strh + strf
        int hdrl = 4 + (8 + 56) + (8 + strl); // hdrl + avih + LIST strl
        // Each idx1 entry is 16 bytes: id, flags, offset and length.
        long idx = 16L * n;
        long riff = 4 + (8 + hdrl) + (8 + moviSize) + (8 + idx);
        // The RIFF size field is 32 bits and leaves out the 8-byte RIFF header. Clips close to 4
        // GiB are refused.
        if (riff > 0xFFFFFFF0L) {
            throw new IOException("Clip zu groß");
        }
        int scale = 1000;
        // The frame rate is rate divided by scale. 33,333 µs gives rate 30,000, which is 30 fps.
        int rate = (int) Math.max(1, Math.round(1e9 / Math.max(1, microsPerFrame)));
        Files.createDirectories(file.getParent());
        try (Le out = new Le(new BufferedOutputStream(Files.newOutputStream(file), 65536))) {
            out.fourcc("RIFF").i32(riff).fourcc("AVI ");
            out.fourcc("LIST").i32(hdrl).fourcc("hdrl");
            // avih: main AVI header
            out.fourcc("avih").i32(56).i32(microsPerFrame)
                    .i32(maxFrame * 1_000_000L / Math.max(1, microsPerFrame)) // max bytes/s
                    .i32(0).i32(16) // flags: AVIF_HASINDEX
                    .i32(n).i32(0).i32(1).i32(maxFrame)
                    .i32(width).i32(height).i32(0).i32(0).i32(0).i32(0);
            out.fourcc("LIST").i32(strl).fourcc("strl");
            out.fourcc("strh").i32(56).fourcc("vids").fourcc("MJPG")
                    .i32(0).i16(0).i16(0).i32(0)
                    .i32(scale).i32(rate).i32(0).i32(n).i32(maxFrame)
                    .i32(-1).i32(0).i16(0).i16(0).i16(width).i16(height);
            // Bitmap header for 24-bit MJPG; the image size is w × h × 3.
            out.fourcc("strf").i32(40).i32(40).i32(width).i32(height)
                    .i16(1).i16(24).fourcc("MJPG").i32((long) width * height * 3)
                    .i32(0).i32(0).i32(0).i32(0);
            // movi
            out.fourcc("LIST").i32(moviSize).fourcc("movi");
            for (byte[] f : frames) {
                out.fourcc("00dc").i32(f.length).bytes(f);
                // One zero byte pads an odd chunk, matching pad() in the size and offset sums.
                if ((f.length & 1) != 0) {
                    out.bytes(new byte[1]);
                }
            }
            // idx1 — offsets relative to the "movi" fourcc
            out.fourcc("idx1").i32(idx);
            // Offsets count from the "movi" fourcc, so the first chunk starts 4 bytes in.
            long offset = 4;
            for (byte[] f : frames) {
                out.fourcc("00dc").i32(0x10).i32(offset).i32(f.length);
                offset += 8 + pad(f.length);
            }
        }
    }

    /**
     * Rounds up to an even length: 5 becomes 6 and 6 stays 6.
     */
    private static long pad(int length) {
        return length + (length & 1);
    }

    /** Little-endian writer. */
    private static final class Le implements AutoCloseable {
        private final OutputStream out;

        Le(OutputStream out) {
            this.out = out;
        }

        /**
         * Writes the low byte of each of the first four chars; a shorter string throws.
         */
        Le fourcc(String s) throws IOException {
            for (int i = 0; i < 4; i++) {
                out.write(s.charAt(i));
            }
            return this;
        }

        /**
         * Only the low 32 bits are written, least significant byte first; -1 becomes FF FF FF FF.
         */
        Le i32(long v) throws IOException {
            out.write((int) v);
            out.write((int) (v >> 8));
            out.write((int) (v >> 16));
            out.write((int) (v >> 24));
            return this;
        }

        /**
         * Only the low 16 bits are written, so values above 65535 wrap.
         */
        Le i16(int v) throws IOException {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        Le bytes(byte[] b) throws IOException {
            out.write(b);
            return this;
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }
}
