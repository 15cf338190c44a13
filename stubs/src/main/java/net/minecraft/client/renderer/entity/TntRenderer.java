// Stand-in for the host game's class net.minecraft.client.renderer.entity.TntRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.item.PrimedTnt;

public class TntRenderer extends EntityRenderer<PrimedTnt, TntRenderState> {
    @Override
    public TntRenderState createRenderState() {
        return new TntRenderState();
    }

    @Override
    public void extractRenderState(PrimedTnt entity, TntRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.fuseRemainingInTicks = entity.getFuse() - partialTicks + 1f;
    }

    /** The primed block (recorded with its place and the fuse left), then its name tag. */
    @Override
    public void submit(TntRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // This records a text line instead of drawing; the game draws the TNT block, which swells
        // and flashes white near the end of the fuse.
        SubmitNodeStorage.record(collector, "tnt " + state.x + "," + state.y + "," + state.z + " fuse " + state.fuseRemainingInTicks);
        super.submit(state, poseStack, collector, camera);
    }
}
