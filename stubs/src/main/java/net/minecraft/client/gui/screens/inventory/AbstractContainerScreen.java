// Stand-in for the host game's class net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.inventory;

import de.welrovel.client.mixin.AbstractContainerScreenAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

/**
 * A screen over a container menu: a window of imageWidth x imageHeight centred at leftPos, topPos.
 * It answers the mod's accessor itself, so the tests, which load classes plainly, can call it too.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements AbstractContainerScreenAccessor {
    private static final Identifier SLOT_HIGHLIGHT_BACK = Identifier.withDefaultNamespace("container/slot_highlight_back");
    private static final Identifier SLOT_HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The dim over the world, no menu background. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        extractTransparentBackground(g);
    }

    /**
     * The widgets, then each active slot's item (with its count above one; the slot under the pointer with the
     * highlight's back before its item and its front after), the title label and the carried stack at the pointer.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        Slot hovered = slotAt(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            int x = leftPos + slot.x, y = topPos + slot.y;
            if (slot == hovered) g.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_BACK, x - 4, y - 4, 24, 24);
            g.item(slot.getItem(), x, y);
            // The game also draws durability bars and cooldowns, and its count in its own style;
            // here only the count, when above one.
            if (slot.getItem().getCount() > 1) g.text(font, String.valueOf(slot.getItem().getCount()), x + 11, y + 9, 0xFFFFFFFF);
            if (slot == hovered) g.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_FRONT, x - 4, y - 4, 24, 24);
        }
        // The game also draws the player inventory's label and the hovered item's tooltip; here
        // only the title.
        g.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        g.item(menu.getCarried(), mouseX - 8, mouseY - 8);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The widgets first; else a left or right click on a slot picks up or puts down there, with Shift held moves its
     *  stack to the other side (a click on the menu). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = slotAt(event.x(), event.y());
        // A click away from every slot returns false; the game throws the carried stack on a click
        // outside the window and spreads stacks by dragging.
        if (slot == null || event.button() == MouseButtonEvent.MIDDLE || minecraft.gameMode == null) return false;
        minecraft.gameMode.handleContainerInput(menu.containerId, slot.index, event.button() == MouseButtonEvent.RIGHT ? 1 : 0,
                event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, minecraft.player);
        return true;
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots) {
            double dx = x - leftPos - slot.x;
            double dy = y - topPos - slot.y;
            // The game's test counts one extra pixel on each side (18 px); here dx = -1 or dx = 16
            // misses the slot.
            if (slot.isActive() && dx >= 0 && dx < 16 && dy >= 0 && dy < 16) return slot;
        }
        return null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public int welrovel$leftPos() {
        return leftPos;
    }

    @Override
    public int welrovel$topPos() {
        return topPos;
    }

    @Override
    public int welrovel$imageWidth() {
        return imageWidth;
    }
}
