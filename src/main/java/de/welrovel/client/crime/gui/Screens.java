/*
 * Chooses between the glass variant and the default variant of the menu, cosmetics and title
 * screens, based on the menu UI setting, and creates a new screen on every call.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.gui.glass.GlassMenuScreen;
import de.welrovel.client.crime.gui.glass.GlassTitleScreen;
import de.welrovel.client.crime.gui.glass.GlassWardrobeScreen;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.gui.CosmeticsScreen;

import net.minecraft.client.gui.screens.Screen;

/** Welche UI echt vor dem Spieler steht — die drei Oberflächen folgen dem Glas-Regler. */
public final class Screens {
    private Screens() {}

    /** Glas-Regler auf Stil 2. */
    public static boolean glass() {
        // While Modules.menuUi is still null, the default variants are used.
        return Modules.menuUi != null && Modules.menuUi.index() == 1;
    }

    public static Screen menu(Screen parent) {
        return glass() ? new GlassMenuScreen(parent) : new CrimeMenuScreen(parent);
    }

    public static Screen cosmetics(Screen parent) {
        // The default cosmetics screen is built without the parent.
        return glass() ? new GlassWardrobeScreen(parent) : new CosmeticsScreen();
    }

    public static Screen title() {
        return glass() ? new GlassTitleScreen() : new CrimeTitleScreen();
    }
}
