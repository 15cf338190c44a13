// Stand-in for the host game's class com.mojang.renderpearl.api.textures.GpuTexture: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.textures;

/** A texture without a GPU behind it: its label, format, size and the bytes of its pixels (blank at first). */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final byte[] pixels;
    private boolean closed;

    public GpuTexture(String label, TextureFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * height * format.blockSize()];
    }

    /** Host side: the bytes of its pixels, row by row. */
    public byte[] pixels() {
        return pixels;
    }

    public String getLabel() {
        return label;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
