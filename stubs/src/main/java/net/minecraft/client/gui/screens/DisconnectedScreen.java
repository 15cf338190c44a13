// Stand-in for the host game's class net.minecraft.client.gui.screens.DisconnectedScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown after the connection to a server ends: the reason and a button back to the parent. */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void init() {
        Button back = Button.builder(Component.literal("Back to server list"), b -> onClose()).size(200, 20).build();
        back.setPosition(width / 2 - 100, height / 2 + 20);
        addRenderableWidget(back);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title.getString(), width / 2, height / 2 - 30, 0xFFAAAAAA);
        g.centeredText(font, reason.getString(), width / 2, height / 2 - 10, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
