// Stand-in for the host game's class net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class JoinMultiplayerScreen extends MenuPageScreen {
    public JoinMultiplayerScreen(Screen parent) {
        // The game's page lists the servers with their buttons; here there are none.
        super("Play Multiplayer", parent);
    }
}
