/*
 * Internal hooks that give a slot's index in its inventory and its container id.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ISlot {

    int mouseWheelie_getIndexInInv();

    int mouseWheelie_getIdInContainer();

}
