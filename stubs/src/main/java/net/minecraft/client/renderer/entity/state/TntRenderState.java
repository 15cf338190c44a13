// Stand-in for the host game's class net.minecraft.client.renderer.entity.state.TntRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.state;

public class TntRenderState extends EntityRenderState {
    public float fuseRemainingInTicks = -1f;
}
