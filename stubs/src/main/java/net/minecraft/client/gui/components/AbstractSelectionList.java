// Stand-in for the host game's class net.minecraft.client.gui.components.AbstractSelectionList: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.network.chat.Component;

/** A scrolling list of rows of which one can be selected; the mod hooks the selection outline. */
public abstract class AbstractSelectionList<E extends LayoutElement> extends AbstractScrollArea {
    public AbstractSelectionList(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** The outline around the selected or hovered row; nothing is drawn here. */
    protected void extractSelection(GuiGraphicsExtractor g, E entry, int outlineColor) {
    }
}
