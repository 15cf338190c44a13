/*
 * Short-circuits the block entity visibility check. When FpsMode.skipBlockEntity answers true for
 * the entity and camera position, shouldRender returns false before vanilla's check runs;
 * otherwise vanilla decides.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.FpsMode;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** FPS mode: far block entities are not drawn. */
@Mixin(BlockEntityRenderDispatcher.class)
public class BlockEntityRenderDispatcherMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void welrovel$fpsMode(BlockEntity blockEntity, Vec3 cameraPos, CallbackInfoReturnable<Boolean> cir) {
        // Only false is ever forced, never true, so FPS mode can hide more but never shows
        // anything vanilla would cull.
        if (FpsMode.skipBlockEntity(blockEntity, cameraPos)) cir.setReturnValue(false);
    }
}
