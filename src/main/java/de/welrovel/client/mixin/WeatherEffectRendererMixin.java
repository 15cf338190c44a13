/*
 * Runs after WeatherEffectRenderer has filled the weather render state for a frame. While the
 * clearWeather module exists and is on, it sets that state's intensity to 0, so the state handed
 * on for drawing carries no rain or snow strength. The level's actual weather is not touched.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** clear weather: no rain or snow is drawn, only here on the client. */
@Mixin(WeatherEffectRenderer.class)
public class WeatherEffectRendererMixin {

    /** TAIL, so this frame's state is emptied rather than an old one kept. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void welrovel$clearWeather(Level level, float partialTick, Vec3 cameraPos, WeatherRenderState state,
                                       CallbackInfo ci) {
        // Only intensity is overwritten; every other field of the state keeps what vanilla put
        // there. A null module counts as off.
        if (Modules.clearWeather != null && Modules.clearWeather.enabled()) state.intensity = 0f;
    }
}
