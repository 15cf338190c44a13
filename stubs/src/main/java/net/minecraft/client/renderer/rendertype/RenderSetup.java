// Stand-in for the host game's class net.minecraft.client.renderer.rendertype.RenderSetup: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** What a render type draws with: the pipeline, its textures and the texture transform. */
public final class RenderSetup {
    private final RenderPipeline pipeline;
    private final Map<String, Identifier> textures;
    private final TextureTransform textureTransform;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, TextureTransform textureTransform) {
        this.pipeline = pipeline;
        this.textures = textures;
        this.textureTransform = textureTransform;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public Map<String, Identifier> textures() {
        return textures;
    }

    public TextureTransform textureTransform() {
        return textureTransform;
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private TextureTransform textureTransform = TextureTransform.DEFAULT_TEXTURING;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder setTextureTransform(TextureTransform transform) {
            this.textureTransform = transform;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures), textureTransform);
        }
    }
}
