// Stand-in for the host game's class net.minecraft.client.gui.components.Checkbox: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A checkbox: a press ticks or unticks it. Drawn as its 17 px box sprite (highlighted while hovered), then its label in
 *  white to its right. */
public class Checkbox extends AbstractButton {
    private boolean selected;

    public Checkbox(int x, int y, Component message) {
        super(x, y, 21 + Minecraft.getInstance().font.width(message), 17, message);
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        selected = !selected;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        String sprite = "widget/checkbox" + (selected ? "_selected" : "") + (isHovered() ? "_highlighted" : "");
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite), getX(), getY(), 17, 17);
        g.text(Minecraft.getInstance().font, getMessage(), getX() + 21, getY() + 4, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
