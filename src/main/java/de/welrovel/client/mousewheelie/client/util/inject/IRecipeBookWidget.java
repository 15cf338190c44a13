/*
 * Internal hook that scrolls the recipe book at a mouse position by an amount and returns the
 * resulting ScrollAction.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface IRecipeBookWidget {

    ScrollAction mouseWheelie_scrollRecipeBook(double mouseX, double mouseY, double amount);

}
