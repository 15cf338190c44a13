/*
 * Adds a column of seven buttons to the pause menu each time a PauseScreen finishes init, but only
 * when that screen shows its menu and the pauseButtons module exists and is enabled. The column
 * sits in the top-left corner, and its width is fitted to the space left of the centred middle
 * span. Each button opens another screen and passes the pause screen in as the parent.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.gui.AdvancementsScreen;
import de.welrovel.client.crime.gui.ChangelogScreen;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.GalleryScreen;
import de.welrovel.client.crime.gui.PlayersScreen;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.watch.WatchScreen;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.PauseScreen;

/**
 * Extra entries on the pause menu (client menu, cosmetics, players, gallery, advancements, changelog,
 * watch party), stacked in the top-left corner beside the Minecraft column.
 */
public final class PauseButtons {

    /**
     * Button labels, drawn exactly as written.
     */
    public static final String CLIENT = "CrimeClient";
    public static final String COSMETICS = "Cosmetics";
    public static final String PLAYERS = "Spieler";
    public static final String GALLERY = "Galerie";
    public static final String ADVANCEMENTS = "Fortschritte";
    public static final String CHANGELOG = "Changelog";
    public static final String WATCH = "Watchparty";

    private PauseButtons() {
    }

    public static void init() {
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (!(screen instanceof PauseScreen pause)
                    || !pause.showsPauseMenu()
                    || Modules.pauseButtons == null || !Modules.pauseButtons.enabled()) {
                return; // a pause screen without its menu gets no buttons
            }
            int x, y;
            // 396 is the width where the margin formula below first reaches the 84 cap with x = 6,
            // because (396 - 204) / 2 - 6 - 2 = 88.
            if (width >= 396) {
                x = 6;
                y = 6;
            } else { // a narrow window: hug the edge
                x = 2;
                y = 6;
            }
            // (width - 204) / 2 is the margin on either side of a centred 204-pixel span. For
            // example, width 320 gives x = 2 and 58 - 2 - 2 = 54, while width 290 gives 43 - 4 =
            // 39, so no buttons are added.
            int w = Math.min(84, (width - 204) / 2 - x - 2);
            if (w < 40) {
                return; // too narrow: no buttons rather than cramped ones
            }
            // The buttons are 20 tall and their tops are 24 apart, so a gap of 4 separates each
            // pair. The lambdas capture the pause screen, so each opened screen has it as its
            // parent.
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y, w, 20,
                    CLIENT, true, () -> mc.gui.setScreen(Screens.menu(screen))));
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 24, w, 20,
                    COSMETICS, false, () -> mc.gui.setScreen(Screens.cosmetics(screen))));
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 48, w, 20,
                    PLAYERS, false, () -> mc.gui.setScreen(new PlayersScreen(screen))));
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 72, w, 20,
                    GALLERY, false, () -> mc.gui.setScreen(new GalleryScreen(screen))));
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 96, w, 20,
                    ADVANCEMENTS, false, () -> mc.gui.setScreen(new AdvancementsScreen(screen))));
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 120, w, 20,
                    CHANGELOG, false, () -> mc.gui.setScreen(new ChangelogScreen(screen))));
            // The last button starts at y + 144, so the column ends 170 pixels from the top.
            net.fabricmc.fabric.api.client.screen.v1.Screens.getWidgets(screen).add(new CrimeButton(x, y + 144, w, 20,
                    WATCH, false, () -> mc.gui.setScreen(new WatchScreen(screen))));
        });
    }
}
