// Stand-in for the host game's class net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

/** The open-air fog: it starts a bit before the render distance. */
public class AtmosphericFogEnvironment extends FogEnvironment {
    @Override
    public void setupFog(FogData fog, Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker) {
        fog.environmentalStart = renderDistance * 0.9f;
        fog.environmentalEnd = renderDistance;
    }

    @Override
    public boolean isApplicable(Camera camera) {
        return true;
    }
}
