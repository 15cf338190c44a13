// Stand-in for the host game's class net.minecraft.world.entity.Pose: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING
}
