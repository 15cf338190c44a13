// Stand-in for the host game's class net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Draws no block entities; only the per-frame question of whether one is drawn. */
public class BlockEntityRenderDispatcher {
    /** Whether the block entity is drawn this frame, seen from the camera at cameraPos; every one is. */
    public boolean shouldRender(BlockEntity blockEntity, Vec3 cameraPos) {
        // Always true in this stub; the game asks the block entity's renderer, which checks
        // distance.
        return true;
    }
}
