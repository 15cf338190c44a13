// Stand-in for the host game's class com.mojang.renderpearl.api.device.CommandEncoder: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.device;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.nio.ByteBuffer;

/** Commands without a GPU: buffer writes and texture copies into buffers are kept, texture uploads do nothing. */
public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        slice.write(data);
    }

    public void writeToTexture(GpuTexture texture, NativeImage image) {
    }

    /** The texture's bytes go into the buffer at the offset, then the callback runs. */
    public void copyTextureToBuffer(GpuTexture texture, GpuBuffer buffer, long offset, Runnable callback, int mipLevel) {
        buffer.slice(offset, buffer.size() - offset).write(ByteBuffer.wrap(texture.pixels()));
        callback.run();
    }
}
