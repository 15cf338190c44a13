// Stand-in for the host game's class net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class JoinMultiplayerScreen extends Screen {
    private final Screen parent;

    public JoinMultiplayerScreen(Screen parent) {
        super(Component.literal("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        Button done = Button.builder(Component.literal("Done"), b -> onClose()).size(200, 20).build();
        done.setPosition(width / 2 - 100, height - 27);
        addRenderableWidget(done);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title.getString(), width / 2, 15, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
