package de.welrovel.client.crime.social;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * Per-letter {@link TextRenderable} decorators for name effects: a chroma split drawn around the
 * glyph, and a transform that moves the glyph itself.
 */
public final class LetterEffects {
    private LetterEffects() {}

    /** The animated parts of one letter: its color, an optional transform of the base mesh and the
     * chroma split amount. */
    public record Letter(int rgb, float @Nullable [] move, float split) {}

    /**
     * The animated parts for one style, or null when its color is not a marked name letter.
     */
    public static @Nullable Letter of(Style style) {
        // A null lookup means the color is not a marked name letter, or its player is no longer
        // online.
        NameStyler.Lookup look = NameStyler.lookup(style.getColor());
        if (look == null) return null;
        float time = NameStyler.time();
        NametagStyle nametag = look.style();
        int index = look.index();
        return new Letter(
            nametag.colorAt(look.name(), index, time),
            nametag.movesLetters() ? nametag.letterAt(index, time) : null,
            nametag.chromaSplit(time));
    }

    /**
     * Turns on obfuscation for a marked letter while its name style says it is scrambled.
     */
    public static Style scramble(Style style) {
        TextColor color = style.getColor();
        if (color == null || style.isObfuscated()) return style;
        NameStyler.Lookup look = NameStyler.lookup(color);
        return look != null && look.style().scrambled(look.index(), NameStyler.time())
            ? style.withObfuscated(true) : style;
    }

    /**
     * RGB-split text effect: the red and cyan copies are drawn first, the glyph on top of them.
     */
    public static final class Split implements TextRenderable.Styled {
        private final TextRenderable.Styled glyph;
        private final TextRenderable.Styled red;
        private final TextRenderable.Styled cyan;

        public Split(TextRenderable.Styled glyph, TextRenderable.Styled red, TextRenderable.Styled cyan) {
            this.glyph = glyph;
            this.red = red;
            this.cyan = cyan;
        }

        @Override
        public void render(Matrix4fc pose, VertexConsumer buffer, int packedLightCoords, boolean flat) {
            this.red.render(pose, buffer, packedLightCoords, flat);
            this.cyan.render(pose, buffer, packedLightCoords, flat);
            this.glyph.render(pose, buffer, packedLightCoords, flat);
        }

        @Override
        public RenderType renderType(Font.DisplayMode displayMode) {
            // Every query except render() answers for the glyph, so bounds and batching treat the
            // split as the plain glyph.
            return this.glyph.renderType(displayMode);
        }

        @Override
        public GpuTextureView textureView() {
            return this.glyph.textureView();
        }

        @Override
        public RenderPipeline guiPipeline() {
            return this.glyph.guiPipeline();
        }

        @Override
        public float left() {
            return this.glyph.left();
        }

        @Override
        public float top() {
            return this.glyph.top();
        }

        @Override
        public float right() {
            return this.glyph.right();
        }

        @Override
        public float bottom() {
            return this.glyph.bottom();
        }

        @Override
        public Style style() {
            return this.glyph.style();
        }
    }

    /** Base mesh under one transform about the glyph center, applied to every render pass. */
    public static final class Moved implements TextRenderable.Styled {
        private final TextRenderable.Styled glyph;
        private final Matrix4f local;

        /**
         * Transform order matters: scale about the glyph center,
         * then shear x by y (italic), then rotate, then translate.
         *
         * @param move dx, dy, rotation degrees, scaleX, scaleY, and shear
         */
        public Moved(TextRenderable.Styled glyph, float[] move) {
            this.glyph = glyph;
            // The center comes from the glyph bounds, so scale, shear and rotation pivot on the
            // letter itself.
            float cx = (glyph.left() + glyph.right()) / 2.0f;
            float cy = (glyph.top() + glyph.bottom()) / 2.0f;
            // JOML post-multiplies, so this builds T(c + d) · R · Shear · S · T(-c). A vertex is
            // moved to the center, scaled, sheared, rotated, then moved back and offset. move
            // needs at least six entries.
            this.local = new Matrix4f()
                .translate(cx + move[0], cy + move[1], 0.0f);
            // Degrees to radians: 90 becomes π/2.
            if (move[2] != 0.0f) this.local.rotateZ(move[2] * (float) (Math.PI / 180.0));
            // m10 adds shear · y to x. With shear 0.2, a vertex 5 units below the center moves 1
            // unit right.
            if (move[5] != 0.0f) this.local.mul(new Matrix4f().m10(move[5]));
            // Scale (1, 1) leaves the size as is; a 0 flattens the glyph.
            this.local.scale(move[3], move[4], 1.0f).translate(-cx, -cy, 0.0f);
        }

        @Override
        public void render(Matrix4fc pose, VertexConsumer buffer, int packedLightCoords, boolean flat) {
            // The pose is copied, so the caller's matrix is never changed. The local transform
            // applies inside glyph space.
            this.glyph.render(new Matrix4f(pose).mul(this.local), buffer, packedLightCoords, flat);
        }

        @Override
        public RenderType renderType(Font.DisplayMode displayMode) {
            return this.glyph.renderType(displayMode);
        }

        @Override
        public GpuTextureView textureView() {
            return this.glyph.textureView();
        }

        @Override
        public RenderPipeline guiPipeline() {
            return this.glyph.guiPipeline();
        }

        @Override
        public float left() {
            return this.glyph.left();
        }

        @Override
        public float top() {
            return this.glyph.top();
        }

        @Override
        public float right() {
            return this.glyph.right();
        }

        @Override
        public float bottom() {
            return this.glyph.bottom();
        }

        @Override
        public Style style() {
            return this.glyph.style();
        }
    }
}
