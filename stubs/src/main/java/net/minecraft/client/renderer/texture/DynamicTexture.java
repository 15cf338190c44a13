// Stand-in for the host game's class net.minecraft.client.renderer.texture.DynamicTexture: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/** A texture whose pixels live in a NativeImage; uploads count, nothing reaches a GPU. */
public class DynamicTexture extends AbstractTexture {
    private @Nullable NativeImage pixels;
    private final String label;
    private int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label.get();
        this.pixels = pixels;
        createTexture();
        upload();
    }

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this.label = label.get();
        this.pixels = new NativeImage(width, height, clear);
        createTexture();
    }

    private void createTexture() {
        this.texture = new GpuTexture(label, TextureFormat.RGBA8, pixels.getWidth(), pixels.getHeight());
        this.textureView = new GpuTextureView(texture);
    }

    public void upload() {
        if (pixels != null && texture != null) {
            uploads++;
        }
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage image) {
        if (pixels != null) {
            pixels.close();
        }
        pixels = image;
    }

    public String label() {
        return label;
    }

    /** Host side: how often the pixels were uploaded. */
    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
