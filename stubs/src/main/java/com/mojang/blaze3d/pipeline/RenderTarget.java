// Stand-in for the host game's class com.mojang.blaze3d.pipeline.RenderTarget: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import org.jspecify.annotations.Nullable;

/** A frame target: its size and an RGBA colour texture of that size, whose pixels stay blank as nothing is drawn. */
public class RenderTarget {
    public int width;
    public int height;
    private final GpuTexture colorTexture;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture("Color", TextureFormat.RGBA8, width, height);
    }

    public @Nullable GpuTexture getColorTexture() {
        return colorTexture;
    }
}
