/*
 * Internal hooks to read or set the recipe book results page, read the page count and rebuild
 * result buttons.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface IRecipeBookResults {

    void mouseWheelie_setCurrentPage(int value);

    int mouseWheelie_getCurrentPage();

    int mouseWheelie_getPageCount();

    void mouseWheelie_refreshResultButtons();

}
