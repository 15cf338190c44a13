/*
 * Exposes two shadowed Slot fields through ISlot.
 */
package de.welrovel.client.mousewheelie.client.mixin;

import de.welrovel.client.mousewheelie.client.util.inject.ISlot;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** a slot's index in its container and its id in the menu. */
@Mixin(Slot.class)
public abstract class SlotMixin implements ISlot {

    /**
     * slot is the position inside the slot's own container and index is the position in the menu's
     * slot list; the getters below return them in that pairing.
     */
    @Shadow @Final private int slot;
    @Shadow public int index;

    @Override
    public int mouseWheelie_getIndexInInv() {
        return slot;
    }

    @Override
    public int mouseWheelie_getIdInContainer() {
        return index;
    }
}
