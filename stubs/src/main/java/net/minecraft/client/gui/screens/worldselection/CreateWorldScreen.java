// Stand-in for the host game's class net.minecraft.client.gui.screens.worldselection.CreateWorldScreen: the page Select World opens, with its tab bar alone.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The world creation page: the tabs Game, World and More under the header, a click selects one; nothing is created. */
public class CreateWorldScreen extends MenuPageScreen {
    private int selected;

    public CreateWorldScreen(Screen parent) {
        super("Create New World", parent);
    }

    @Override
    protected void init() {
        super.init();
        String[] names = {"Game", "World", "More"};
        for (int i = 0; i < names.length; i++) addRenderableWidget(new Tab(i, width / 2 - 105 + i * 70, names[i]));
    }

    /** A tab: its sprite (selected or not, highlighted while hovered), then its name. */
    private final class Tab extends AbstractWidget {
        private final int index;

        Tab(int index, int x, String name) {
            super(x, 35, 70, 24, Component.literal(name));
            this.index = index;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // A click only changes which tab is drawn as selected, while the game's tabs also swap
            // the page's contents beneath them.
            selected = index;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
            String sprite = "widget/tab" + (selected == index ? "_selected" : "") + (isHovered() ? "_highlighted" : "");
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite), getX(), getY(), width, height);
            g.centeredText(font, getMessage(), getX() + width / 2, getY() + 8, 0xFFFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
