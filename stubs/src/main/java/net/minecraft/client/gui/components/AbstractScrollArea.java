// Stand-in for the host game's class net.minecraft.client.gui.components.AbstractScrollArea: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget whose content scrolls vertically. */
public abstract class AbstractScrollArea extends AbstractWidget {
    private double scrollAmount;

    public AbstractScrollArea(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double scrollAmount) {
        // Floors at 0 only; the game also caps the top end.
        this.scrollAmount = Math.max(0, scrollAmount);
    }
}
