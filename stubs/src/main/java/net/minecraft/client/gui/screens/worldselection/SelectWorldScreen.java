// Stand-in for the host game's class net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.worldselection;

import java.io.File;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A page of the game's own menus: the list of the folders under saves/, Create New World beside Done. */
public class SelectWorldScreen extends MenuPageScreen {
    public SelectWorldScreen(Screen parent) {
        super("Select World", parent);
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new WorldList(new File(minecraft.gameDirectory, "saves"), width, height - 66));
        Button create = Button.builder(Component.literal("Create New World"), b -> minecraft.gui.setScreen(new CreateWorldScreen(this)))
                .size(150, 20).build();
        create.setPosition(width / 2 - 154, done.getY());
        addRenderableWidget(create);
        done.setWidth(150);
        done.setX(width / 2 + 4);
    }

    /** The world list under the header: a row for each folder, by name. */
    private static final class WorldList extends AbstractSelectionList<WorldList.Row> {
        WorldList(File saves, int width, int height) {
            super(0, 33, width, height, 24);
            File[] folders = saves.listFiles(File::isDirectory);
            // Every folder counts as a world and rows are sorted by folder name, unlike the game,
            // which reads each save's level data and sorts worlds by last played.
            if (folders != null) Arrays.stream(folders).map(File::getName).sorted().forEach(n -> addEntry(new Row(n)));
        }

        /** A row: the folder's name, its position and size kept as a widget's. */
        static final class Row extends AbstractWidget {
            Row(String name) {
                super(0, 0, 220, 20, Component.literal(name));
            }

            @Override
            protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
                g.text(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + 6, 0xFFFFFFFF);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
            }
        }
    }
}
