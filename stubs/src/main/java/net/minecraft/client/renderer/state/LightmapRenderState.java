// Stand-in for the host game's class net.minecraft.client.renderer.state.LightmapRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class LightmapRenderState {
    public Vector3fc ambientColor = new Vector3f();
    public float brightness;
    public float darknessEffectScale;
}
