// Stand-in for the host game's class com.mojang.renderpearl.api.device.CommandEncoder: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.device;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.nio.ByteBuffer;

/** Commands without a GPU: buffer writes are kept, texture uploads and copies do nothing. */
public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        slice.write(data);
    }

    public void writeToTexture(GpuTexture texture, NativeImage image) {
    }

    /** There is no image to copy; the buffer keeps its bytes and the callback runs at once. */
    public void copyTextureToBuffer(GpuTexture texture, GpuBuffer buffer, long offset, Runnable callback, int mipLevel) {
        callback.run();
    }
}
