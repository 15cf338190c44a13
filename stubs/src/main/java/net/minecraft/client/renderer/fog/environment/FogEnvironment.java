// Stand-in for the host game's class net.minecraft.client.renderer.fog.environment.FogEnvironment: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

public abstract class FogEnvironment {
    public abstract void setupFog(FogData fog, Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker);

    public abstract boolean isApplicable(Camera camera);
}
