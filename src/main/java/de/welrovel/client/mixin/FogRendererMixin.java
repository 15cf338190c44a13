package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Both hooks share welrovel$air. The wrapped environment call inside setupFog sets it, and
 * the RETURN hook of the same call reads and then clears it.
 */
@Mixin(FogRenderer.class)
public class FogRendererMixin {

    /**
     * Far beyond any render distance. The end is twice the start, so the fog ramp keeps a nonzero
     * length.
     */
    private static final float FAR = 1_000_000f;
    private boolean welrovel$air;

    /** Pushes atmospheric fog out of sight while No Fog is enabled */
    @WrapOperation(method = "setupFog",
            at = @At(value = "INVOKE", target =
                    "Lnet/minecraft/client/renderer/fog/environment/FogEnvironment;"
                    + "setupFog(Lnet/minecraft/client/renderer/fog/FogData;Lnet/minecraft/client/Camera;"
                    + "Lnet/minecraft/client/multiplayer/ClientLevel;FLnet/minecraft/client/DeltaTracker;)V"))
    private void welrovel$noFog(FogEnvironment environment, FogData fog, Camera camera,
                                      ClientLevel level, float renderDistance, DeltaTracker deltaTracker,
                                      Operation<Void> original) {
        // Vanilla setup runs first, so only the environmental distances are overwritten
        // afterwards.
        original.call(environment, fog, camera, level, renderDistance, deltaTracker);
        // Remembers whether the last wrapped environment was atmospheric, for the border hook at
        // RETURN.
        welrovel$air = environment instanceof AtmosphericFogEnvironment;
        if (welrovel$air && Modules.noFog != null && Modules.noFog.enabled()) {
            fog.environmentalStart = FAR;
            fog.environmentalEnd = FAR * 2f;
        }
    }

    /** With the border option of No Fog, the render-distance fog is pushed out of sight as well. */
    @Inject(method = "setupFog", at = @At("RETURN"))
    private void welrovel$noBorderFog(Camera camera, int renderDistanceInChunks, DeltaTracker deltaTracker,
                                            float darkenWorldAmount, ClientLevel level,
                                            CallbackInfoReturnable<FogData> cir) {
        // Border fog is cleared only after an atmospheric environment and only with No Fog on.
        if (welrovel$air && Modules.noFog != null && Modules.noFog.enabled() && Modules.noFogBorder.get()) {
            FogData fog = cir.getReturnValue();
            fog.renderDistanceStart = FAR;
            fog.renderDistanceEnd = FAR * 2f;
        }
        // Cleared so that a later setupFog call never sees a value left over from this one.
        welrovel$air = false;
    }

}
