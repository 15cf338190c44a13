/*
 * Internal hook for a screen's special scroll handling at a mouse position, returning the
 * resulting ScrollAction.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ISpecialScrollableScreen {

    ScrollAction mouseWheelie_onMouseScrolledSpecial(double mouseX, double mouseY, double amount);

}
