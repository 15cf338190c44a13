// Stand-in for the host game's class net.minecraft.client.gui.screens.multiplayer.SafetyScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.MenuPageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The warning before the server list: a checkbox "Do not show this screen again", Proceed (to the server
 * list; ticked, it sets and saves skipMultiplayerWarning) and Back to the parent.
 */
public class SafetyScreen extends MenuPageScreen {
    public SafetyScreen(Screen parent) {
        super("Multiplayer Warning", parent);
    }

    @Override
    protected void init() {
        // The game's page also shows the warning text; here only the title and the controls.
        Checkbox skip = addRenderableWidget(new Checkbox(width / 2 - 100, height / 2 - 8,
                Component.literal("Do not show this screen again")));
        addRenderableWidget(Button.builder(Component.literal("Proceed"), b -> {
            if (skip.selected()) {
                minecraft.options.skipMultiplayerWarning = true;
                minecraft.options.save();
            }
            minecraft.gui.setScreen(new JoinMultiplayerScreen(parent));
        }).bounds(width / 2 - 155, height - 27, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(width / 2 + 5, height - 27, 150, 20).build());
    }
}
