/*
 * Drives the client's feature jobs end to end through the TestGame harness: chat commands, drop
 * checks, the disconnect screen, the pause-menu buttons, notification cards and the durability
 * warning. Each test takes the shared game from TestGame.inWorld, acts through TestGame.run
 * strings or direct calls, and then asserts on player state, drawn text lines or the open screen.
 * The game, modules and inventory are shared by all tests, so every test saves what it changes and
 * puts it back in a finally block. The widget and click helpers let a test find a button by its
 * label and press it as a mouse would.
 */
package de.welrovel.client.crime.feature;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.AdvancementsScreen;
import de.welrovel.client.crime.gui.ChangelogScreen;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.GalleryScreen;
import de.welrovel.client.crime.gui.PlayersScreen;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.watch.WatchScreen;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The crime features a user reaches through a command, a key hook or a menu screen. */
class FeatureJobsTest {

    /**
     * Searches only the widgets the current screen hosts. It returns the first one whose label
     * text equals the given string exactly, or null when none does, so callers can also assert
     * that a button is absent.
     */
    private static AbstractWidget widget(Minecraft mc, String label) {
        return mc.gui.screen().hostWidgets().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElse(null);
    }

    private static void click(AbstractWidget w) {
        // Clicks 3 px inside the widget's top-left corner, so the point falls on the widget itself
        // rather than on its edge.
        TestGame.run("click " + (w.getX() + 3) + " " + (w.getY() + 3));
    }

    @Test
    void centerSnapsToTheBlockMiddleButNotWhileRiding() {
        Minecraft mc = TestGame.inWorld();
        LocalPlayer p = mc.player;
        // The bolt is created here only to give the player something to ride.
        LightningBolt mount = new LightningBolt(EntityTypes.LIGHTNING_BOLT, mc.level);
        try {
            // The centre is the floor plus 0.5: x -3.2 floors to -4 and becomes -3.5, z 7.9
            // becomes 7.5, and y stays at 64.
            p.setPos(-3.2, 64, 7.9);
            TestGame.run("chat /center");
            assertEquals(-3.5, p.getX(), 1e-9, "floor keeps a negative x in its block");
            assertEquals(7.5, p.getZ(), 1e-9);
            assertEquals(64, p.getY(), 1e-9);

            // While riding, the second alias must leave x untouched and reply with the translated
            // refusal as the latest system message.
            p.startRiding(mount);
            p.setPos(1.9, 64, 1.9);
            TestGame.run("chat /centerplayer");
            assertEquals(1.9, p.getX(), 1e-9);
            assertEquals(Lang.tr("Steig zuerst ab."), p.systemMessages.getLast().getString());
        } finally {
            // Dismounting and moving back to 0 64 0 give later tests a known starting point.
            p.stopRiding();
            p.setPos(0, 64, 0);
        }
    }

    @Test
    void dropProtectionRefusesOnceThenLetsTheSecondPressThrough() {
        Minecraft mc = TestGame.inWorld();
        mc.gui.setScreen(null);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // MultiPlayerGameModeMixin cancels dropItem when blocks(main hand) is true
        assertTrue(DropProtection.blocks(sword));
        // The first refusal puts a hint naming the item into the overlay message.
        assertTrue(mc.player.overlayMessage.getString().contains(sword.getHoverName().getString()));
        assertFalse(DropProtection.blocks(sword), "a second press within a second drops it");
        assertTrue(DropProtection.blocks(sword), "the confirmation is used up");
        assertFalse(DropProtection.blocks(new ItemStack(Items.STONE)), "stone is not protected");

        // the hotkey: a listed item leaves the list, a sword stays protected by its category
        int slot = mc.player.getInventory().getSelectedSlot();
        ItemStack before = mc.player.getInventory().getItem(slot);
        try {
            mc.player.getInventory().setItem(slot, new ItemStack(Items.STONE));
            // toggleHeld takes no stack, so the item under test is put in the selected slot first
            // and each call reads it from there.
            DropProtection.toggleHeld();
            assertTrue(DropProtection.isProtected(new ItemStack(Items.STONE)));
            DropProtection.toggleHeld();
            assertFalse(DropProtection.isProtected(new ItemStack(Items.STONE)));
            mc.player.getInventory().setItem(slot, sword);
            DropProtection.toggleHeld();
            DropProtection.toggleHeld();
            assertTrue(DropProtection.isProtected(sword));

            // in a container the hint is drawn 14 px above the window instead
            var box = new AbstractContainerScreen<>(new InventoryMenu(mc.player.getInventory()), Component.literal("Inv")) {};
            mc.gui.setScreen(box);
            // The overlay is cleared first, so the null check below proves that blocking inside a
            // container leaves the overlay untouched.
            mc.player.overlayMessage = null;
            ItemStack totem = new ItemStack(Items.TOTEM_OF_UNDYING);
            assertTrue(DropProtection.blocks(totem));
            assertNull(mc.player.overlayMessage);
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(box.width, box.height);
            mc.gui.extractScreen(g, 0f);
            // The expected y is the window top, (height - 166) / 2, minus 14, and never below 2. A
            // height of 240 gives 37 - 14 = 23; a height of 180 gives 7 - 14 = -7, which is raised
            // to 2. The comma and space around the number make it match a whole field, so 23
            // cannot match inside 123.
            String at = "," + Math.max(2, (box.height - 166) / 2 - 14) + " ";
            assertTrue(g.drawn.stream().anyMatch(t -> t.contains(at) && t.contains(totem.getHoverName().getString())),
                    String.join("\n", g.drawn));
        } finally {
            // Closing the screen and restoring the original stack leave the GUI and the slot as
            // they were found.
            mc.gui.setScreen(null);
            mc.player.getInventory().setItem(slot, before);
        }
    }

    @Test
    void autoReconnectCountsDownStopsAndReconnects() {
        Minecraft mc = TestGame.inWorld();
        boolean was = Modules.autoReconnect.enabled();
        float seconds = Modules.reconnectSeconds.get();
        try {
            Modules.autoReconnect.setEnabled(true);
            Modules.reconnectSeconds.set(3);
            // Joining play.test and leaving again gives the reconnect its target, which the ip
            // check below confirms.
            TestGame.run("join play.test", "leave");
            mc.gui.setScreen(new DisconnectedScreen(new TitleScreen(), Component.literal("Lost"), Component.literal("Timed out")));
            assertNotNull(widget(mc, Lang.tr("Neu verbinden in %s s", 3)));
            // 20 ticks make one second, so the label drops from 3 to 2. The next 40 ticks bring
            // the total to 60, the full 3 seconds, and then a level exists again.
            TestGame.run("tick 20");
            assertNotNull(widget(mc, Lang.tr("Neu verbinden in %s s", 2)), "the label counts down each second");
            TestGame.run("tick 40");
            assertNotNull(mc.level, "the countdown reconnected");
            assertEquals("play.test", mc.getCurrentServer().ip);

            TestGame.run("leave");
            mc.gui.setScreen(new DisconnectedScreen(new TitleScreen(), Component.literal("Lost"), Component.literal("Kicked")));
            // Stopp cancels the countdown and leaves a plain reconnect button. The 80 ticks that
            // follow are longer than the 3 s, yet no connection is made.
            click(widget(mc, Lang.tr("Stopp")));
            assertNotNull(widget(mc, Lang.tr("Neu verbinden")));
            TestGame.run("tick 80");
            assertNull(mc.level, "a stopped countdown never connects");
            click(widget(mc, Lang.tr("Neu verbinden")));
            assertNotNull(mc.level, "the button still connects at once");

            // Once a realm entry is remembered, the disconnect screen hosts just one widget, so no
            // reconnect buttons are added.
            AutoReconnect.remember(new ServerData("Realm", "realm", ServerData.Type.REALM));
            TestGame.run("leave");
            mc.gui.setScreen(new DisconnectedScreen(new TitleScreen(), Component.literal("Lost"), Component.literal("Realm")));
            assertEquals(1, mc.gui.screen().hostWidgets().size(), "realms get no reconnect buttons");
        } finally {
            Modules.autoReconnect.setEnabled(was);
            Modules.reconnectSeconds.set(seconds);
            // Rejoining localhost leaves a world for the tests that follow.
            TestGame.run("join localhost");
        }
    }

    @Test
    void pauseMenuButtonsOpenTheirScreens() {
        Minecraft mc = TestGame.inWorld();
        // Maps each pause-menu label to the screen class its button must open. The class for
        // CLIENT is taken from a menu built by Screens.menu, so the test never names that type.
        Map<String, Class<?>> screens = Map.of(
                PauseButtons.CLIENT, Screens.menu(null).getClass(),
                PauseButtons.PLAYERS, PlayersScreen.class,
                PauseButtons.GALLERY, GalleryScreen.class,
                PauseButtons.ADVANCEMENTS, AdvancementsScreen.class,
                PauseButtons.CHANGELOG, ChangelogScreen.class,
                PauseButtons.WATCH, WatchScreen.class);
        try {
            screens.forEach((label, type) -> {
                // Each round needs a fresh pause screen, because the previous click replaced it.
                mc.gui.setScreen(new PauseScreen(true));
                AbstractWidget button = widget(mc, label);
                assertInstanceOf(CrimeButton.class, button, label);
                click(button);
                assertInstanceOf(type, mc.gui.screen(), label);
            });
            PauseScreen narrow = new PauseScreen(true);
            mc.gui.setScreen(narrow);
            // At 280 px wide the side buttons are left out, so the CLIENT label is not found.
            narrow.init(280, 200);
            assertNull(widget(mc, PauseButtons.CLIENT), "too narrow for the side buttons");
        } finally {
            mc.gui.setScreen(null);
        }
    }

    @Test
    void notifyCardsStackAndTheFifthPushesTheOldestOut() {
        Minecraft mc = TestGame.inWorld();
        mc.gui.setScreen(null);
        // With the clock held, Anim.advance is the only source of time, so the card timings are
        // exact.
        Anim.holdClock(true);
        try {
            // Five cards go in while only four are kept, so Card 1 is pushed out.
            for (int i = 1; i <= 5; i++) Notify.show("Card " + i, "text " + i, Items.CLOCK, 0xFFFF0000);
            // The 300 ms let the cards come in before they are drawn.
            Anim.advance(300);
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(),
                    mc.getWindow().getGuiScaledHeight());
            Notify.draw(g, mc);
            String drawn = String.join("\n", g.drawn);
            assertFalse(drawn.contains("Card 1"), "at most four cards stay");
            for (int i = 2; i <= 5; i++) assertTrue(drawn.contains("Card " + i), drawn);

            // After 5000 ms more every card has expired, so even a 10 by 10 canvas draws nothing.
            Anim.advance(5000);
            g = new GuiGraphicsExtractor(10, 10);
            Notify.draw(g, mc);
            assertTrue(g.drawn.isEmpty(), "cards leave after their time");
        } finally {
            Anim.holdClock(false);
        }
    }

    @Test
    void durabilityWarnsOnceBelowTheLimitAndAgainAfterARepair() {
        Minecraft mc = TestGame.inWorld();
        int slot = mc.player.getInventory().getSelectedSlot();
        ItemStack before = mc.player.getInventory().getItem(slot);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // 61 / 1561 is about 3.9 %, which the card shows as "4 %".
        sword.setDamageValue(1500);  // 61 of 1561 left
        try {
            mc.player.getInventory().setItem(slot, sword);
            // Clearing the effects makes plings count only the sounds this test causes.
            mc.level.effects.clear();
            TestGame.run("tick 30");
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), 300);
            Notify.draw(g, mc);
            assertTrue(g.drawn.stream().anyMatch(t -> t.contains("4 %")), String.join("\n", g.drawn));
            assertEquals(1, plings(mc), "one warning while the sword stays low");
            // A full repair held for 10 ticks re-arms the slot, so damaging the sword again to
            // 1500 plays a second pling.
            sword.setDamageValue(0);
            TestGame.run("tick 10");
            sword.setDamageValue(1500);
            TestGame.run("tick 10");
            assertEquals(2, plings(mc), "a repair re-arms the slot");
        } finally {
            mc.player.getInventory().setItem(slot, before);
        }
    }

    private static long plings(Minecraft mc) {
        // Counts the level effects whose name contains "pling", which is the sound the warning is
        // checked by.
        return mc.level.effects.stream().filter(e -> e.what().contains("pling")).count();
    }
}
