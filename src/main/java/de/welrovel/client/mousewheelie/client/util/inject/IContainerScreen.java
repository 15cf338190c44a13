/*
 * Internal hooks a container screen exposes: find the slot under the mouse, turn a scroll at a
 * position into a ScrollAction, and start a sort.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface IContainerScreen {

    Slot mouseWheelie_getSlotAt(double mouseX, double mouseY);

    ScrollAction mouseWheelie_onMouseScroll(double mouseX, double mouseY, double amount);

    boolean mouseWheelie_triggerSort();

}
