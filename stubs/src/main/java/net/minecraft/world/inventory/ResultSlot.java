// Stand-in for the host game's class net.minecraft.world.inventory.ResultSlot: only the members the mod calls, written from its callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** The output slot of a crafting menu. */
public class ResultSlot extends Slot {
    public ResultSlot(Container container, int slot, int x, int y) {
        // The game's slot crafts when taken from; this one is plain.
        super(container, slot, x, y);
    }
}
