// Stand-in for the host game's class com.mojang.renderpearl.api.buffers.GpuBuffer: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A buffer kept in memory: what is written to it can be read back. */
public class GpuBuffer implements AutoCloseable {
    private final int usage;
    private final long size;
    final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int usage, long size) {
        this.usage = usage;
        this.size = size;
        this.data = ByteBuffer.allocateDirect((int) size).order(ByteOrder.nativeOrder());
    }

    public long size() {
        return size;
    }

    public int usage() {
        return usage;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0L, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        return slice().map(read, write);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
