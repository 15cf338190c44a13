// Stand-in for the host game's class net.minecraft.world.inventory.ContainerInput: only the members the mod calls, written from its callers.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
