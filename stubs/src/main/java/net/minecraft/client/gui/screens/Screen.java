// Stand-in for the host game's class net.minecraft.client.gui.screens.Screen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A full-window GUI page. The host opens it through {@code Gui.setScreen}, which calls
 * {@link #init(int, int)}; input goes to the children (the widget under the cursor, or the focused one).
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Object> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    // ---- lifecycle ----

    /** Host side: sizes the screen, drops the old widgets and runs {@link #init()}, then the after-init events. */
    public void init(int width, int height) {
        // Every call clears the widgets and runs init again; the game runs init only on the first
        // call, and on later ones, such as a resize, calls repositionElements instead.
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
        FabricHost.afterScreenInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    /** Drops every widget and runs init again at the same size. */
    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
        FabricHost.afterScreenInit(minecraft, this, width, height);
    }

    public void tick() {
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onFilesDrop(List<Path> files) {
    }

    // ---- widgets ----

    public <T extends GuiEventListener> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        renderables.remove(widget);
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        // The game returns its own list here; this view refuses changes, so a caller that adds to
        // it throws.
        return Collections.unmodifiableList(children);
    }

    /**
     * Host side (for the Fabric screen helpers): the drawn widgets as a live list; adding puts the
     * widget on the screen (drawn and clickable), removing takes it off.
     */
    public List<AbstractWidget> hostWidgets() {
        return new AbstractList<>() {
            private List<AbstractWidget> snapshot() {
                List<AbstractWidget> out = new ArrayList<>();
                for (Object r : renderables) if (r instanceof AbstractWidget w) out.add(w);
                return out;
            }

            @Override
            public AbstractWidget get(int index) {
                return snapshot().get(index);
            }

            @Override
            public int size() {
                return snapshot().size();
            }

            @Override
            public void add(int index, AbstractWidget w) {
                addRenderableWidget(w);
            }

            @Override
            public AbstractWidget remove(int index) {
                AbstractWidget w = snapshot().get(index);
                removeWidget(w);
                return w;
            }

            @Override
            public boolean remove(Object o) {
                if (!(o instanceof AbstractWidget w) || !renderables.contains(w)) return false;
                removeWidget(w);
                return true;
            }
        };
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    // ---- drawing ----

    /** Host side: one frame of the screen: the backdrop, the content, then the after-extract events. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        extractBackground(g, mouseX, mouseY, a);
        extractRenderState(g, mouseX, mouseY, a);
        FabricHost.afterScreenExtract(this, g, mouseX, mouseY, a);
    }

    /** Draws the widgets in the order they were added. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        for (Object r : new ArrayList<>(renderables)) {
            if (r instanceof Renderable w) w.extractRenderState(g, mouseX, mouseY, a);
        }
    }

    /** The menu background texture, tiled 32 px over the whole screen (a container screen dims the world instead). */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // The game also draws the panorama outside a world and blurs what lies behind before this
        // texture; here only the tiled texture.
        g.blit(menuTexture("menu_background"), 0, 0, width, height, 0, width / 32f, 0, height / 32f);
    }

    /** A menu texture of textures/gui, the in-world one in a world. */
    protected Identifier menuTexture(String name) {
        boolean inWorld = minecraft != null && minecraft.level != null;
        return Identifier.withDefaultNamespace("textures/gui/" + (inWorld ? "inworld_" : "") + name + ".png");
    }

    /** The dim over the world behind a container screen. */
    public void extractTransparentBackground(GuiGraphicsExtractor g) {
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    // ---- input ----

    /** The first child that takes the click gets the focus; a left click starts a drag on it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == MouseButtonEvent.LEFT) setDragging(true);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == MouseButtonEvent.LEFT) setDragging(false);
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && event.button() == MouseButtonEvent.LEFT && focused != null
                && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // The game offers the scroll only to the child under the pointer; here each child gets it
        // in order until one takes it.
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseScrolled(x, y, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** Escape closes the screen (when it allows that); other keys go to the focused child. */
    public boolean keyPressed(KeyEvent event) {
        // The game also moves the focus on Tab and the arrow keys; here those keys only reach the
        // focused child.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
