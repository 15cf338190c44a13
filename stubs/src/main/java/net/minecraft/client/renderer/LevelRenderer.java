// Stand-in for the host game's class net.minecraft.client.renderer.LevelRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** Renders no world; the submit steps the mod hooks exist, and submitting draws nothing. */
public class LevelRenderer implements AutoCloseable {
    private static final RenderType LINES = RenderType.create("lines",
            RenderSetup.builder(RenderPipelines.LINES).createRenderSetup());

    /** The outline of the block looked at: in high contrast a wide black backdrop first, then the outline itself. */
    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
        BlockOutlineRenderState outline = state.blockOutline;
        if (outline == null) return;
        if (outline.highContrast()) submitHitOutline(poseStack, collector, LINES, outline, 0xFF000000, 7.0f, false);
        submitHitOutline(poseStack, collector, LINES, outline, 0x66000000, 2.5f, !outline.isTranslucent());
    }

    private void submitHitOutline(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                  BlockOutlineRenderState state, int color, float width, boolean afterTerrain) {
    }

    private void submitBlockEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector) {
    }

    @Override
    public void close() {
    }
}
