// Stand-in for the host game's class net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

/**
 * The inventory in creative mode: the tabs of {@link CreativeModeTabs#allTabs()} in a row along
 * the top edge of the window, one of them selected (kept while the screen is closed). Its menu
 * picks items and is not the player's open menu.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab = CreativeModeTabs.allTabs().get(0);

    public CreativeModeInventoryScreen() {
        super(new ItemPickerMenu(), Component.empty());
    }

    public CreativeModeTab getSelectedTab() {
        return selectedTab;
    }

    public void selectTab(CreativeModeTab tab) {
        // The game also refills the menu with the tab's items and resets the scroll; here only the
        // field changes.
        selectedTab = tab;
    }

    /** Draws each tab's sprite along the window's top (N its place from 1), then the selected tab's name in the window. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        List<CreativeModeTab> tabs = CreativeModeTabs.allTabs();
        // The game puts some tabs along the bottom edge; here all sit on top, the ninth at leftPos
        // + 216.
        for (int i = 0; i < tabs.size(); i++)
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("container/creative_inventory/tab_top_"
                    + (tabs.get(i) == selectedTab ? "selected_" : "unselected_") + (i + 1)), leftPos + i * 27, topPos - 28, 26, 32);
        g.text(font, selectedTab.toString(), leftPos + 8, topPos + 6, 0xFF404040, false);
    }

    /** The items of the selected tab to take; no slots of the player's inventory here. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        ItemPickerMenu() {
            super(0);
        }
    }
}
