// Stand-in for the host game's class com.mojang.blaze3d.platform.NativeImage: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

/** RGBA pixels (ABGR ints, little-endian) kept in a direct buffer; getPixel/setPixel use ARGB. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private ByteBuffer pixels;

    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // The clear flag is ignored here, because allocateDirect always zeroes the memory; the
        // game's NativeImage leaves uncleared memory as it was allocated.
        this.pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeImage(int width, int height) {
        this(width, height, true);
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) {
            throw new IOException("Could not load image: unknown format");
        }
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                out.setPixel(x, y, img.getRGB(x, y));
            }
        }
        return out;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        return read(new ByteArrayInputStream(bytes));
    }

    public static NativeImage read(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return read(bytes);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return (y * width + x) * 4;
    }

    private ByteBuffer buffer() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    public int getPixelABGR(int x, int y) {
        return buffer().getInt(index(x, y));
    }

    public void setPixelABGR(int x, int y, int abgr) {
        buffer().putInt(index(x, y), abgr);
    }

    /** ARGB */
    public int getPixel(int x, int y) {
        return swap(getPixelABGR(x, y));
    }

    /** ARGB */
    public void setPixel(int x, int y, int argb) {
        setPixelABGR(x, y, swap(argb));
    }

    private static int swap(int c) {
        return (c & 0xFF00FF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                setPixel(i, j, argb);
            }
        }
    }

    public NativeImage mappedCopy(IntUnaryOperator function) {
        NativeImage out = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setPixel(x, y, function.applyAsInt(getPixel(x, y)));
            }
        }
        return out;
    }

    public void copyFrom(NativeImage other) {
        int w = Math.min(width, other.width), h = Math.min(height, other.height);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                setPixelABGR(x, y, other.getPixelABGR(x, y));
            }
        }
    }

    /** Native address of the pixel memory (width * height * 4 bytes, RGBA). */
    public long getPointer() {
        return MemoryUtil.memAddress(buffer());
    }

    private BufferedImage toBufferedImage() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, getPixel(x, y));
            }
        }
        return img;
    }

    public byte[] asByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(toBufferedImage(), "png", out);
        return out.toByteArray();
    }

    public void writeToFile(Path path) throws IOException {
        Files.write(path, asByteArray());
    }

    public void writeToFile(File file) throws IOException {
        writeToFile(file.toPath());
    }

    @Override
    public void close() {
        // Only drops the buffer, which the garbage collector frees later; the game's NativeImage
        // frees its native memory at once. In both, later pixel access throws
        // IllegalStateException.
        pixels = null;
    }
}
