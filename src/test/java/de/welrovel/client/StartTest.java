/*
 * Checks the mod's client start in a joined world. Every expected key mapping must exist after the
 * entrypoints ran. The command dispatcher must accept a registered command and reject an unknown
 * one. The HUD layers must draw something. The client-menu key must open a screen whose class is
 * in the mod's gui package.
 */
package de.welrovel.client;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void onInitializeClientRegistersKeysCommandsAndHud() {
        Minecraft mc = TestGame.inWorld();
        for (String key : new String[] {"key.welrovel.menu", "key.welrovel.emotes", "key.welrovel.client_menu",
                "key.welrovel.click_gui", "key.welrovel.zoom", "key.welrovel.freelook", "key.welrovel.waypoint",
                "key.welrovel.profile", "key.welrovel.freecam", "key.welrovel.clip", "key.welrovel.watch"}) {
            assertNotNull(KeyMapping.get(key), key);
        }
        assertTrue(FabricHost.runCommand("waypoint list"));
        assertFalse(FabricHost.runCommand("nosuchcommand"));
        // The 427x240 canvas keeps what was drawn in its drawn list, so an empty list after
        // extracting the HUD means no layer produced output.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        FabricHost.extractHud(g, mc.getDeltaTracker());
        assertFalse(g.drawn.isEmpty(), "the mod's HUD layers draw");
    }

    @Test
    void clientMenuKeyOpensTheMenu() {
        Minecraft mc = TestGame.inWorld();
        // Clearing the screen first means a screen seen afterwards can only have come from the key
        // press.
        mc.gui.setScreen(null);
        TestGame.run("tick 20", "key key.welrovel.client_menu");
        assertNotNull(mc.gui.screen());
        assertTrue(mc.gui.screen().getClass().getName().startsWith("de.welrovel.client.crime.gui"));
        // Closing the menu again matters because every test shares the one game and would
        // otherwise start with this screen open.
        TestGame.run("esc");
    }
}
