// Stand-in for the host game's class net.minecraft.client.gui.components.AbstractSelectionList: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A scrolling list of rows, centred in it one under another, of which a click selects one; the
 * mod hooks the selection outline. Rows not wholly inside the list are skipped.
 */
public abstract class AbstractSelectionList<E extends LayoutElement & Renderable> extends AbstractScrollArea {
    private final List<E> children = new ArrayList<>();
    private final int itemHeight;
    private E selected;

    public AbstractSelectionList(int x, int y, int width, int height, int itemHeight) {
        super(x, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    protected void addEntry(E entry) {
        children.add(entry);
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - height);
    }

    private boolean shown(E e) {
        return e.getY() >= getY() && e.getY() + e.getHeight() <= getBottom();
    }

    /** The shown rows (the selected one over its outline, white while the list is focused), then the scroll bar. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        for (int i = 0; i < children.size(); i++) {
            E e = children.get(i);
            e.setPosition(getX() + (width - e.getWidth()) / 2, getY() + 4 + i * itemHeight - (int) scrollAmount());
            // Part-shown rows are dropped, where the game draws them cut to the list's bounds by a
            // scissor.
            if (!shown(e)) continue;
            if (e == selected) extractSelection(g, e, isFocused() ? 0xFFFFFFFF : 0xFF808080);
            e.extractRenderState(g, mouseX, mouseY, a);
        }
        if (maxScroll() == 0) return;
        int x = getRight() - 6, bar = Math.max(32, height * height / (children.size() * itemHeight + 4));
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("widget/scroller_background"), x, getY(), 6, height);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("widget/scroller"), x,
                getY() + (int) (scrollAmount() * (height - bar) / maxScroll()), 6, bar);
    }

    /** The outline around the selected row: a frame in the outline colour, black inside. */
    protected void extractSelection(GuiGraphicsExtractor g, E entry, int outlineColor) {
        int x = entry.getX(), y = entry.getY(), r = x + entry.getWidth(), b = y + entry.getHeight();
        g.fill(x, y, r, b, outlineColor);
        g.fill(x + 1, y + 1, r - 1, b - 1, 0xFF000000);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        for (E e : children) {
            if (shown(e) && event.x() >= e.getX() && event.x() < e.getX() + e.getWidth() && event.y() >= e.getY()
                    && event.y() < e.getY() + e.getHeight()) selected = e;
        }
    }

    /** Half a row a notch, up to the last row. */
    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!isMouseOver(x, y)) return false;
        setScrollAmount(Math.min(maxScroll(), scrollAmount() - scrollY * itemHeight / 2));
        return true;
    }

    /**
     * Narrates nothing, where the game narrates the selected or hovered row and its place in the
     * list.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
