/*
 * Internal hook that lets a button handle a click by mouse button number.
 */
package de.welrovel.client.mousewheelie.client.util.inject;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ISpecialClickableButtonWidget {

    boolean mouseWheelie_mouseClickedSpecial(int button);

}
