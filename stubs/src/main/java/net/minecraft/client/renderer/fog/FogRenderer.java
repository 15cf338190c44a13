// Stand-in for the host game's class net.minecraft.client.renderer.fog.FogRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.fog;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;

public class FogRenderer {
    /**
     * Only the open-air fog is listed; the game checks water, lava, powder-snow, blindness and
     * darkness fog before it.
     */
    private final List<FogEnvironment> environments = List.of(new AtmosphericFogEnvironment());

    public FogData setupFog(Camera camera, int renderDistanceInChunks, DeltaTracker deltaTracker,
                            float darkenWorldAmount, ClientLevel level) {
        float renderDistance = renderDistanceInChunks * 16f;
        FogData fog = new FogData();
        fog.renderDistanceStart = renderDistance - 16f;
        fog.renderDistanceEnd = renderDistance;
        fog.environmentalStart = Float.MAX_VALUE;
        fog.environmentalEnd = Float.MAX_VALUE;
        for (FogEnvironment environment : environments) {
            if (environment.isApplicable(camera)) {
                environment.setupFog(fog, camera, level, renderDistance, deltaTracker);
                break;
            }
        }
        return fog;
    }
}
