// Stand-in for the host game's class net.minecraft.client.renderer.LevelRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Renders no world: a frame's world is submitted to the collector, which records it as text. */
public class LevelRenderer implements AutoCloseable {
    private static final RenderType LINES = RenderType.create("lines",
            RenderSetup.builder(RenderPipelines.LINES).createRenderSetup());
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    /** How long a particle is drawn (game ticks). */
    private static final int PARTICLE_TICKS = 20;

    /**
     * Host side: the world of a frame: the weather while it rains, the entities the dispatcher lets through (not the
     * camera entity in first person), the block entities, the particles of the last second, the
     * outline of the aimed block.
     */
    public void submitLevel(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 camera = state.cameraRenderState.pos;
        weatherEffectRenderer.extractRenderState(mc.level, partialTick, camera, state.weatherRenderState);
        // while it rains, the weather is drawn as its intensity (0: nothing falls)
        if (mc.level.getRainLevel(partialTick) > 0)
            SubmitNodeStorage.record(collector, "weather intensity " + state.weatherRenderState.intensity);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson()) continue;
            if (dispatcher.shouldRender(entity, camera.x, camera.y, camera.z)) {
                dispatcher.submit(entity, partialTick, poseStack, collector, state.cameraRenderState);
            }
        }
        submitBlockEntities(poseStack, state, collector);
        for (Level.Effect e : mc.level.effects) {
            // Each recorded particle effect is shown for a flat 20 ticks here, whereas in the game
            // each particle lives for its own lifetime.
            if (e.what().startsWith("particle ") && mc.level.getGameTime() - e.time() < PARTICLE_TICKS)
                SubmitNodeStorage.record(collector, e.what() + " " + e.x() + "," + e.y() + "," + e.z());
        }
        state.blockOutline = mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                ? new BlockOutlineRenderState(hit.getBlockPos(), false, false) : null;
        submitBlockOutline(poseStack, collector, state);
    }

    /** The outline of the block looked at: in high contrast a wide black backdrop first, then the outline itself. */
    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
        BlockOutlineRenderState outline = state.blockOutline;
        if (outline == null) return;
        if (outline.highContrast()) submitHitOutline(poseStack, collector, LINES, outline, 0xFF000000, 7.0f, false);
        submitHitOutline(poseStack, collector, LINES, outline, 0x66000000, 2.5f, !outline.isTranslucent());
    }

    private void submitHitOutline(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                  BlockOutlineRenderState state, int color, float width, boolean afterTerrain) {
        // The render type, pose stack and after-terrain flag are ignored here, and only text is
        // recorded, whereas the game draws the block's outline shape as lines.
        BlockPos p = state.pos();
        SubmitNodeStorage.record(collector, "outline " + p.getX() + "," + p.getY() + "," + p.getZ()
                + " colour " + Integer.toHexString(color) + " width " + width);
    }

    /** The block entities of the level that the dispatcher lets through. */
    private void submitBlockEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector) {
        for (BlockEntity blockEntity : Minecraft.getInstance().level.blockEntities) {
            if (blockEntityRenderDispatcher.shouldRender(blockEntity, state.cameraRenderState.pos)) {
                BlockPos p = blockEntity.getBlockPos();
                SubmitNodeStorage.record(collector, "block entity " + blockEntity.getClass().getSimpleName()
                        + " " + p.getX() + "," + p.getY() + "," + p.getZ());
            }
        }
    }

    /**
     * Nothing is released here, whereas the game's level renderer frees its render resources when
     * it is closed.
     */
    @Override
    public void close() {
    }
}
