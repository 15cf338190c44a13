// Stand-in for the host game's class net.minecraft.client.gui.components.AbstractButton: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A button: a left click inside it, or Enter / Space / keypad Enter while it is focused, calls
 * {@link #onPress}. Drawn as its contents alone (by default the centered message).
 */
public abstract class AbstractButton extends AbstractWidget.WithInactiveMessage {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible)
            return false;
        int key = event.key();
        // SDL scancodes: 40 Enter, 44 Space, 88 keypad Enter.
        if (key == 40 || key == 44 || key == 88) {
            // No click sound plays here, unlike the game's button, which plays it on a key press.
            onPress(event);
            return true;
        }
        return false;
    }

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractContents(g, mouseX, mouseY, partialTick);
    }

    /** The button's background: the game's button sprite, highlighted while hovered or focused. */
    protected void extractDefaultSprite(GuiGraphicsExtractor g) {
        String sprite = !active ? "widget/button_disabled" : isHoveredOrFocused() ? "widget/button_highlighted" : "widget/button";
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite), getX(), getY(), getWidth(), getHeight());
    }

    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        g.centeredText(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
