// Stand-in for the host game's class net.minecraft.client.renderer.SubmitNodeStorage: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Host side: the recording collector. Each submit appends a line to {@link #submitted} (texts and name tags
 * with their parts' own colours as "{RRGGBB part}", as the GUI's drawing records them);
 * custom geometry runs at once into a vertex counter, so the line tells how many vertices it gave;
 * a model's line tells its overlay colour (a hurt entity's) and its parts turned from their rest pose.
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
        // A new collector sharing the one list is made on every call, and the order only labels
        // its lines; the game keeps one collection per order and draws them lowest first.
        return new SubmitNodeStorage(submitted, order);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Counter counter = new Counter();
        // The renderer runs at once into a counter that keeps no vertex data, whereas the game
        // stores the submit and runs the renderer later, when the frame's geometry is drawn.
        renderer.render(poseStack.last().copy(), counter);
        submitted.add("geometry " + order + " " + renderType.name() + " " + counter.vertices);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int outlineColor) {
        StringBuilder line = new StringBuilder("model " + order + " " + model.getClass().getSimpleName() + " " + renderType.name());
        if (overlayCoords != OverlayTexture.NO_OVERLAY) {
            line.append(" overlay ").append(Integer.toHexString(Minecraft.getInstance().gameRenderer.overlayTexture().colour(overlayCoords)));
        }
        // the parts the model's animation turned away from their rest pose, in degrees
        model.root().visit("root", (name, part) -> {
            PartPose rest = part.getInitialPose();
            if (part.xRot != rest.xRot() || part.yRot != rest.yRot() || part.zRot != rest.zRot()) {
                line.append(String.format(Locale.ROOT, " %s %.1f,%.1f,%.1f", name, part.xRot * Mth.RAD_TO_DEG,
                        part.yRot * Mth.RAD_TO_DEG, part.zRot * Mth.RAD_TO_DEG));
            }
        });
        submitted.add(line.toString());
    }

    /** Host side: a pose as text, its place and its turn (x, y and z angles in degrees). */
    public static String pose(Matrix4f pose) {
        Vector3f at = pose.getTranslation(new Vector3f());
        Vector3f turn = pose.getNormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(new Vector3f()).mul(Mth.RAD_TO_DEG);
        return String.format(Locale.ROOT, "at %.2f,%.2f,%.2f turned %.1f,%.1f,%.1f", at.x, at.y, at.z, turn.x, turn.y, turn.z);
    }

    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 nameTagAttachment, int offset, Component name,
                              boolean seeThrough, int lightCoords, CameraRenderState camera) {
        submitted.add("nametag " + order + " " + GuiGraphicsExtractor.styled(name.getVisualOrderText()));
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        submitted.add("text " + order + " " + x + "," + y + " " + String.format("%08x ", color) + GuiGraphicsExtractor.styled(text));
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
