/*
 * Drives the wardrobe and skin screens through TestGame clicks and key presses. The first test
 * opens the menu by its key binding and finds tab and card positions through CosmeticsScreen. It
 * reads the results from CosmeticsConfig and CosmeticsState. The second test writes a valid and an
 * invalid file into CustomSkins.DIR, clicks at coordinates computed from the screen layout, and
 * waits until the chosen skin is worn. Both tests restore the head selection, the own skin and the
 * open screen in finally.
 */
package de.welrovel.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.TestGame;
import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.cosmetic.CustomSkinsTest;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.emote.Emote;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.Test;

class CosmeticsScreenTest {
    /**
     * Clicks at an {x, y} pair as returned by tabCenter or cardCenter.
     */
    private static void click(int[] at) {
        TestGame.run("click " + at[0] + " " + at[1]);
    }

    /**
     * Renders the open screen once at its own size and returns all drawn strings joined by
     * newlines, for text checks.
     */
    private static String frame(Minecraft mc) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.gui.screen().width, mc.gui.screen().height);
        mc.gui.extractScreen(g, 0);
        return String.join("\n", g.drawn);
    }

    @Test
    void theWardrobeTabsEquipSearchAndPlayEmotes() {
        Minecraft mc = TestGame.inWorld();
        // Saved so the finally block can restore the head slot the player wore before.
        String before = CosmeticsConfig.selection().get(Slot.HEAD);
        mc.gui.setScreen(null);
        try {
            TestGame.run("key key.welrovel.menu");
            CosmeticsScreen screen = assertInstanceOf(CosmeticsScreen.class, mc.gui.screen());
            // In the head tab, the second card equips crystal_crown. A second click on that
            // equipped card takes it off.
            click(screen.tabCenter(Slot.HEAD.ordinal()));
            click(screen.cardCenter(1));
            assertEquals("crystal_crown", CosmeticsConfig.selection().get(Slot.HEAD));
            click(screen.cardCenter(1)); // the worn one comes off again
            assertNull(CosmeticsConfig.selection().get(Slot.HEAD));

            EditBox search = (EditBox) screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            // Clicks inside the search box, then types FUCHS. Only fox_ears remains, at card 0, so
            // asking for card 1 throws.
            TestGame.run("click " + (search.getX() + 2) + " " + (search.getY() + 2), "type FUCHS");
            click(screen.cardCenter(0));
            assertEquals("fox_ears", CosmeticsConfig.selection().get(Slot.HEAD));
            assertThrows(IndexOutOfBoundsException.class, () -> screen.cardCenter(1), "only the match is listed");

            // the last tab lists the emotes; a card plays one
            search.setValue("");
            // Tab index Slot.values().length is one past the last slot tab, which is the emote
            // tab. Its first card plays Emote.all().getFirst() on the own player, as seen through
            // renderData.
            click(screen.tabCenter(Slot.values().length));
            click(screen.cardCenter(0));
            assertEquals(Emote.all().getFirst(),
                    CosmeticsState.renderData(mc.player.getUUID(), true, mc.player.tickCount, false).emote());

            // the cape tab's own-cape card opens the cape screen
            click(screen.tabCenter(Slot.CAPE.ordinal()));
            click(screen.cardCenter(0));
            assertInstanceOf(CustomCapeScreen.class, mc.gui.screen());
        } finally {
            CosmeticsState.stopEmote(mc.player.getUUID());
            CosmeticsConfig.set(Slot.HEAD, before);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void theSkinScreenListsSkinsAndWearsTheChosenOne() throws Exception {
        Minecraft mc = TestGame.inWorld();
        TestGame.run("tick"); // the language is picked on the first tick
        // The good file holds a generated 64-pixel skin image, the bad one plain text. Only the
        // good one may appear in the list.
        Files.createDirectories(CustomSkins.DIR);
        Path good = CustomSkins.DIR.resolve("t2_good.png");
        Path bad = CustomSkins.DIR.resolve("zz_t2_bad.png");
        Files.write(good, CustomSkinsTest.png(CustomSkinsTest.skin(64, 0x2040C0)));
        Files.writeString(bad, "not a skin");
        try {
            mc.gui.setScreen(new SkinScreen(null));
            String drawn = frame(mc);
            assertTrue(drawn.contains(" t2_good"));
            assertFalse(drawn.contains("t2_bad"), "a file that is no skin is left out");

            int width = mc.gui.screen().width, height = mc.gui.screen().height;
            // This is the x position of the Anziehen button, measured from the screen centre. At
            // width 427 it is 213 − 200 + 96 + 46 = 155. Clicking it before choosing a card shows
            // the hint.
            int bx = width / 2 - 200 + 96 + 46; // "Anziehen"
            TestGame.run("click " + bx + " " + (height - 16));
            assertTrue(frame(mc).contains(Lang.tr("Wähle zuerst einen Skin.")));

            // Grid layout: cards start at max(90, width / 4) + 24 and are spaced 58 across and 90
            // down. At width 427, gridX = 106 + 24 = 130 and cols = (427 − 130 − 12 + 6) / 58 = 5.
            // Card 7 is then clicked at x 130 + 2 × 58 + 20 = 266 and y 40 + 1 × 90 + 20 = 150.
            int gridX = Math.max(90, width / 4) + 24;
            int card = CustomSkins.list().indexOf(good);
            int cols = Math.max(1, (width - gridX - 12 + 6) / 58);
            TestGame.run("click " + (gridX + card % cols * 58 + 20) + " " + (40 + card / cols * 90 + 20),
                    "click " + bx + " " + (height - 16));
            // The skin is worn asynchronously, so the test waits for CustomSkins.own(). It then
            // compares the slim flag with what the file looks like.
            CustomSkinsTest.await(() -> CustomSkins.own() != null);
            assertEquals(CustomSkins.looksSlim(good), CustomSkins.own().slim());

            // reopened after the chosen file is gone, the screen starts without a selection
            SkinScreen screen = (SkinScreen) mc.gui.screen();
            mc.gui.setScreen(null);
            Files.delete(good);
            mc.gui.setScreen(screen);
            TestGame.run("click " + bx + " " + (height - 16));
            assertTrue(frame(mc).contains(Lang.tr("Wähle zuerst einen Skin.")));
        } finally {
            CustomSkins.setOwn(null);
            Files.deleteIfExists(good);
            Files.deleteIfExists(bad);
            mc.gui.setScreen(null);
        }
    }
}
