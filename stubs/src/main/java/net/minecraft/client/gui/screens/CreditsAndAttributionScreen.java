// Stand-in for the host game's class net.minecraft.client.gui.screens.CreditsAndAttributionScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

/** A page of the game's own menus: its title and a Done button back to the parent. */
public class CreditsAndAttributionScreen extends MenuPageScreen {
    public CreditsAndAttributionScreen(Screen parent) {
        // The game's page also has credits, attribution and licenses buttons.
        super("Credits & Attribution", parent);
    }
}
