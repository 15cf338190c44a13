// Stand-in for the host game's class net.minecraft.world.InteractionHand: only the members the mod calls, written from its callers.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
