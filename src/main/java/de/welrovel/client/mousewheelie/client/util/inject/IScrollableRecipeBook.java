/*
 * Internal hook that sends a mouse scroll at a position to a recipe book and returns the resulting
 * ScrollAction.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface IScrollableRecipeBook {

    ScrollAction mouseWheelie_onMouseScrollRecipeBook(double mx, double my, double amount);

}
