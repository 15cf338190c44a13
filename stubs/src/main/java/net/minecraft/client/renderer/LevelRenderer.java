// Stand-in for the host game's class net.minecraft.client.renderer.LevelRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** Renders no world; the submit steps the mod hooks exist as empty methods. */
public class LevelRenderer implements AutoCloseable {
    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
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
