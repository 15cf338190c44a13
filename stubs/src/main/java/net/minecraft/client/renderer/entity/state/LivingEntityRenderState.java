// Stand-in for the host game's class net.minecraft.client.renderer.entity.state.LivingEntityRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1f;
    public float ageScale = 1f;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isDeadOrDying;
    public boolean isUpsideDown;
    public boolean isFullyFrozen;
    public boolean hasRedOverlay;
    public float deathTime;
    public Pose pose = Pose.STANDING;
}
