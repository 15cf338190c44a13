package de.welrovel.client.mixin;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** fullbright by lightmap. the lightmap takes ambient color, a darkness scale, and
 * a brightness. "full" turns the darkness effect off too. */
@Mixin(LightmapRenderStateExtractor.class)
public class LightmapMixin {

    /**
     * One shared instance assigned by reference in full mode; typed as Vector3fc so it is handed
     * out read-only.
     */
    @Unique private static final Vector3fc FULL = new Vector3f(1f, 1f, 1f);

    /**
     * TAIL so these values replace what vanilla extracted for this frame.
     */
    @Inject(method = "extract", at = @At("TAIL"))
    private void welrovel$fullbright(LightmapRenderState state, float partialTicks, CallbackInfo ci) {
        if (Modules.fullbright == null || !Modules.fullbright.enabled()) {
            return;
        }
        // Index 0 is gamma, 1 is night, any other index is full.
        switch (Modules.fullbrightMode.index()) {
            // gamma: reproduce it as an ambient floor + brightness, keeps the swirl
            case 0 -> {
                // Linear map of the setting: 100 gives 0, 1500 gives 0.4, e.g. 800 gives 0.2.
                // Values below 100 go negative and the max below leaves ambient unchanged.
                float gamma = 0.4f * (Modules.fullbrightGamma.get() - 100f) / 1400f;
                // max only raises channels, and the result goes to a new vector so the extracted
                // one is not mutated.
                state.ambientColor = state.ambientColor.max(new Vector3f(gamma), new Vector3f());
                state.brightness = Math.max(state.brightness, 1f);
            }
            // night: the lightmap is left unchanged here
            case 1 -> {}
            // full: flat bright and the darkness swirl off
            default -> {
                state.ambientColor = FULL;
                state.darknessEffectScale = 0f;
                state.brightness = 1f;
            }
        }
    }
}
