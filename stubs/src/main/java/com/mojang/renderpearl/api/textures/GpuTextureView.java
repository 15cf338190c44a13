// Stand-in for the host game's class com.mojang.renderpearl.api.textures.GpuTextureView: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    @Override
    public void close() {
    }
}
