// Stand-in for the host game's class net.minecraft.client.renderer.entity.state.ItemEntityRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ItemEntityRenderState extends EntityRenderState {
    public float bobOffset;
    public int count;
    public int seed;
    public final ItemStackRenderState item = new ItemStackRenderState();
}
