// Stand-in for the host game's class net.minecraft.client.gui.screens.options.OptionsScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class OptionsScreen extends Screen {
    private final Screen parent;
    private final Options options;

    public OptionsScreen(Screen parent, Options options) {
        super(Component.literal("Options"));
        this.parent = parent;
        this.options = options;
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
