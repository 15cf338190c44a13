// Stand-in for the host game's class net.minecraft.client.renderer.LightmapRenderStateExtractor: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class LightmapRenderStateExtractor {
    /** The lightmap of a frame; night vision of the camera entity lights it up by its scale. */
    public void extract(LightmapRenderState state, float partialTicks) {
        float nightVision = Minecraft.getInstance().getCameraEntity() instanceof LivingEntity entity
                && entity.getEffect(MobEffects.NIGHT_VISION) != null
                ? GameRenderer.getNightVisionScale(entity, partialTicks) : 0f;
        state.ambientColor = new Vector3f(nightVision);
        // Brightness is fixed and the darkness effect ignored in this stub, unlike the game, which
        // takes them from the gamma option and the darkness effect.
        state.brightness = 0.5f;
        state.darknessEffectScale = 0f;
    }
}
