// Stand-in for the host game's class net.minecraft.client.model.Model: only the members the mod calls, written from its callers.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        resetPose();
    }

    /** Every part back to its initial pose. */
    public final void resetPose() {
        root.visit("root", (name, part) -> part.resetPose());
    }

    /**
     * Draws nothing, unlike the game, which renders every visible part into the buffer.
     */
    public final void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
    }

    public final void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
    }
}
