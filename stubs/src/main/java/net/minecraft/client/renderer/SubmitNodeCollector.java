// Stand-in for the host game's class net.minecraft.client.renderer.SubmitNodeCollector: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/** Collects what a frame submits; {@link SubmitNodeStorage} is the host's recording one. */
public interface SubmitNodeCollector {
    SubmitNodeCollector order(int order);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                         int lightCoords, int overlayCoords, int outlineColor);

    void submitNameTag(PoseStack poseStack, Vec3 nameTagAttachment, int offset, Component name,
                       boolean seeThrough, int lightCoords, CameraRenderState camera);

    void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor);

    void submitTextBackground(PoseStack poseStack, float x0, float y0, float x1, float y1, int color,
                              Font.DisplayMode displayMode, int lightCoords);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
