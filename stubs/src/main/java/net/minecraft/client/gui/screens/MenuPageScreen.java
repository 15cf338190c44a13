// Part of the host stand-in, not a class of the game: the common body of the game's own menu pages that
// the mod only opens (options, world selection, multiplayer, credits): a title and a Done button back to
// the parent.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class MenuPageScreen extends Screen {
    protected final Screen parent;
    /** The Done button, for a page to place a button beside it. */
    protected Button done;

    protected MenuPageScreen(String title, Screen parent) {
        super(Component.literal(title));
        this.parent = parent;
    }

    @Override
    protected void init() {
        done = Button.builder(Component.literal("Done"), b -> onClose()).size(200, 20).build();
        done.setPosition(width / 2 - 100, height - 27);
        addRenderableWidget(done);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        separator(g, "header_separator", 31);
        separator(g, "footer_separator", height - 33);
        g.centeredText(font, title.getString(), width / 2, 15, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    /** A 2 px high separator texture across the screen at y: under the 33 px header, over the 33 px footer. */
    private void separator(GuiGraphicsExtractor g, String name, int y) {
        g.blit(menuTexture(name), 0, y, width, y + 2, 0, width / 32f, 0, 1);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
