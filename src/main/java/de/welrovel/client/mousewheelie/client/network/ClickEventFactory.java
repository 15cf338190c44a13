/*
 * Turns a slot, its index and a container input kind into an InteractionManager interaction event.
 */
package de.welrovel.client.mousewheelie.client.network;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public interface ClickEventFactory {

    InteractionManager.InteractionEvent create(Slot slotReference, int slotIndex, ContainerInput slotActionType);

}
