// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.screen.v1.Screens: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    /** The screen's widgets as a live list: an added widget is drawn and clickable, a removed one is gone. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.hostWidgets();
    }
}
