/*
 * Cancels particle creation early for FPS mode. Ordinary particles are checked with their options
 * and position, and block-break effects by the centre of the broken block. When FpsMode says skip,
 * the vanilla method returns before doing anything.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.FpsMode;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** FPS mode: particles are dropped before they are made. */
@Mixin(ClientLevel.class)
public class ClientLevelMixin {

    @Inject(method = "addParticle", at = @At("HEAD"), cancellable = true)
    private void welrovel$particle(ParticleOptions options, double x, double y, double z,
                                   double dx, double dy, double dz, CallbackInfo ci) {
        if (FpsMode.skipParticle(options, x, y, z)) ci.cancel();
    }

    /** block break particles have no type to keep, only a place. */
    @Inject(method = "addDestroyBlockEffect", at = @At("HEAD"), cancellable = true)
    private void welrovel$destroy(BlockPos pos, BlockState state, CallbackInfo ci) {
        // Adding 0.5 on each axis tests the block's centre: a block at 10, 64, -3 is checked at
        // 10.5, 64.5, -2.5.
        if (FpsMode.skipAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) ci.cancel();
    }
}
