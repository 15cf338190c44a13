// Stand-in for the host game's class net.minecraft.client.gui.screens.options.OptionsScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class OptionsScreen extends MenuPageScreen {
    public OptionsScreen(Screen parent, Options options) {
        super("Options", parent);
    }
}
