// Stand-in for the host game's class net.minecraft.client.gui.components.PlainTextButton: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A button drawn as its bare text. */
public class PlainTextButton extends Button {
    private final Font font;

    public PlainTextButton(int x, int y, int width, int height, Component message, OnPress onPress, Font font) {
        super(x, y, width, height, message, onPress);
        this.font = font;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Always drawn plain here, unlike the game's PlainTextButton, which underlines its text
        // while hovered.
        g.text(font, getMessage(), getX(), getY(), 0xFFFFFFFF);
    }
}
