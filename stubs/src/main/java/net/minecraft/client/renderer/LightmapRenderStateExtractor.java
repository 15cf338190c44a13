// Stand-in for the host game's class net.minecraft.client.renderer.LightmapRenderStateExtractor: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState state, float partialTicks) {
        state.ambientColor = new Vector3f();
        state.brightness = 0.5f;
        state.darknessEffectScale = 0f;
    }
}
