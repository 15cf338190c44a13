// Stand-in for the host game's class net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class SelectWorldScreen extends MenuPageScreen {
    public SelectWorldScreen(Screen parent) {
        super("Select World", parent);
    }
}
