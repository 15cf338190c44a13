// Stand-in for the host game's class com.mojang.renderpearl.api.buffers.GpuBufferSlice: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    public MappedView map(boolean read, boolean write) {
        ByteBuffer view = buffer.data.duplicate().order(buffer.data.order());
        view.position((int) offset).limit((int) (offset + length));
        return new MappedView(view.slice().order(buffer.data.order()));
    }

    /** Writes bytes into the slice (host side of a buffer upload). */
    public void write(ByteBuffer source) {
        ByteBuffer target = map(false, true).data();
        ByteBuffer src = source.duplicate();
        if (src.remaining() > target.remaining()) {
            src.limit(src.position() + target.remaining());
        }
        target.put(src);
    }

    public static final class MappedView implements AutoCloseable {
        private final ByteBuffer data;

        MappedView(ByteBuffer data) {
            this.data = data;
        }

        public ByteBuffer data() {
            return data;
        }

        @Override
        public void close() {
        }
    }
}
