/*
 * Internal hooks to set and sync the merchant screen's recipe id and read its offset.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface IMerchantScreen {

    void mouseWheelie_setRecipeId(int value);

    void mouseWheelie_syncRecipeId();

    int mouseWheelie_getRecipeIdOffset();

}
