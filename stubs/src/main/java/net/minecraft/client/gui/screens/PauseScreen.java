// Stand-in for the host game's class net.minecraft.client.gui.screens.PauseScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/** The in-game menu: a centred column of 204-wide buttons, or nothing when opened without its menu. */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102;
        int y = height / 4 + 24;
        // The game's menu also has advancements, statistics, open-to-LAN and other buttons; here
        // only these three.
        add(x, y, "Back to Game", this::onClose);
        add(x, y + 24, "Options...", () -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)));
        // After a server the game returns to the server list; here Disconnect always goes to the
        // title screen.
        add(x, y + 48, "Disconnect", () -> {
            FabricHost.disconnect(minecraft);
            minecraft.leaveWorld();
            minecraft.gui.setScreen(new TitleScreen());
        });
    }

    private void add(int x, int y, String label, Runnable action) {
        Button b = Button.builder(Component.literal(label), button -> action.run()).size(204, 20).build();
        b.setPosition(x, y);
        addRenderableWidget(b);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title.getString(), width / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }
}
