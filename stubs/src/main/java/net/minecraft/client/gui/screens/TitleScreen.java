// Stand-in for the host game's class net.minecraft.client.gui.screens.TitleScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/** The game's own main menu: singleplayer, multiplayer, options, quit. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        // Only four buttons here, where the game's title screen also has a Realms button and
        // language and accessibility buttons.
        int x = width / 2 - 100;
        int y = height / 4 + 48;
        add(x, y, "Singleplayer", () -> minecraft.gui.setScreen(new SelectWorldScreen(this)));
        add(x, y + 24, "Multiplayer", () -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this)));
        add(x, y + 48, "Options...", () -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)));
        add(x, y + 72, "Quit Game", () -> minecraft.stop());
    }

    private void add(int x, int y, String label, Runnable action) {
        Button b = Button.builder(Component.literal(label), button -> action.run()).size(200, 20).build();
        b.setPosition(x, y);
        addRenderableWidget(b);
    }

    /** In place of the game's panorama: a plain dark fill. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fill(0, 0, width, height, 0xFF101010);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Draws the title as plain text, where the game draws its logo image instead.
        g.centeredText(font, title.getString(), width / 2, height / 4, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
