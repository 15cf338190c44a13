// Stand-in for the host game's class net.minecraft.client.renderer.texture.AbstractTexture: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public abstract class AbstractTexture implements AutoCloseable {
    protected @Nullable GpuTexture texture;
    protected @Nullable GpuTextureView textureView;

    public GpuTexture getTexture() {
        if (texture == null) {
            throw new IllegalStateException("Texture does not exist, can't get it before something initializes it");
        }
        return texture;
    }

    public GpuTextureView getTextureView() {
        if (textureView == null) {
            throw new IllegalStateException("Texture view does not exist, can't get it before something initializes it");
        }
        return textureView;
    }

    @Override
    public void close() {
        if (texture != null) {
            texture.close();
            texture = null;
        }
        if (textureView != null) {
            textureView.close();
            textureView = null;
        }
    }
}
