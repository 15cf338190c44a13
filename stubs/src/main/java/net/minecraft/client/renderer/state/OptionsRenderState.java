// Stand-in for the host game's class net.minecraft.client.renderer.state.OptionsRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state;

import net.minecraft.client.CloudStatus;

public class OptionsRenderState {
    public float glintStrength = 0.75f;
    public float glintSpeed = 0.5f;
    public double chunkSectionFadeInTime = 0.75;
    public CloudStatus cloudStatus = CloudStatus.FANCY;
}
