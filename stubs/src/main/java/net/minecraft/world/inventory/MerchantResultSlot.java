// Stand-in for the host game's class net.minecraft.world.inventory.MerchantResultSlot: only the members the mod calls, written from its callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** The output slot of a villager's trade menu. */
public class MerchantResultSlot extends Slot {
    public MerchantResultSlot(Container container, int slot, int x, int y) {
        // The game's slot completes the trade when taken from; this one is plain.
        super(container, slot, x, y);
    }
}
