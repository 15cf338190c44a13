// Stand-in for the host game's class net.minecraft.client.renderer.state.level.CameraRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
    public boolean initialized;
    public LivingEntityRenderState entityRenderState = new LivingEntityRenderState();
}
