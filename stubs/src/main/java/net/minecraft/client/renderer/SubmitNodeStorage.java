// Stand-in for the host game's class net.minecraft.client.renderer.SubmitNodeStorage: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * Host side: the recording collector. Each submit appends a line to {@link #submitted};
 * custom geometry runs at once into a vertex counter, so the line tells how many vertices it gave.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<String> submitted;
    private final int order;

    public SubmitNodeStorage() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeStorage(List<String> submitted, int order) {
        this.submitted = submitted;
        this.order = order;
    }

    /** Host side: records a line for a submit that has no form of its own here (an outline, an overlay). */
    public static void record(SubmitNodeCollector collector, String line) {
        if (collector instanceof SubmitNodeStorage storage) storage.submitted.add(line);
    }

    @Override
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeStorage(submitted, order);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Counter counter = new Counter();
        renderer.render(poseStack.last().copy(), counter);
        submitted.add("geometry " + order + " " + renderType.name() + " " + counter.vertices);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int outlineColor) {
        submitted.add("model " + order + " " + model.getClass().getSimpleName() + " " + renderType.name());
    }

    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 nameTagAttachment, int offset, Component name,
                              boolean seeThrough, int lightCoords, CameraRenderState camera) {
        submitted.add("nametag " + order + " " + name.getString());
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        submitted.add("text " + order + " " + x + "," + y + " " + sb);
    }

    @Override
    public void submitTextBackground(PoseStack poseStack, float x0, float y0, float x1, float y1, int color,
                                     Font.DisplayMode displayMode, int lightCoords) {
        submitted.add("background " + order + " " + x0 + "," + y0 + "," + x1 + "," + y1 + " " + Integer.toHexString(color));
    }

    private static final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
