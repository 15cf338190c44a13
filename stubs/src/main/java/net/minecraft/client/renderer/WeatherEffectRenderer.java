// Stand-in for the host game's class net.minecraft.client.renderer.WeatherEffectRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Rain and snow around the camera, as strong as the level's rain. */
public class WeatherEffectRenderer {
    /** Fills the frame's weather state from the level around the camera. */
    public void extractRenderState(Level level, float partialTick, Vec3 cameraPos, WeatherRenderState state) {
        // Only the intensity is set in this stub; the game also gathers the rain and snow columns.
        state.intensity = level.getRainLevel(partialTick);
    }
}
