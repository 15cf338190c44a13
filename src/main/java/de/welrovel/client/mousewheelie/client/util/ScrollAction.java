/*
 * Tells the caller of a scroll hook whether to leave the wheel to the game, which only PASS does.
 */
package de.welrovel.client.mousewheelie.client.util;

/**
 * What a scroll hook did with the wheel: PASS leaves it to the game, SUCCESS means it was used
 * and the game's own handling is cancelled, FAILURE means nothing could be moved but the game's
 * handling is still cancelled.
 */
public enum ScrollAction {
    PASS, SUCCESS, FAILURE;

    public boolean cancelsCustomActions() {
        return this != PASS;
    }
}
