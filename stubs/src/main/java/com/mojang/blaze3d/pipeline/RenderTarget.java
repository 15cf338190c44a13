// Stand-in for the host game's class com.mojang.blaze3d.pipeline.RenderTarget: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTexture;

import org.jspecify.annotations.Nullable;

/** A frame target without pixels: its size; no color texture exists, as nothing is drawn. */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public @Nullable GpuTexture getColorTexture() {
        return null;
    }
}
