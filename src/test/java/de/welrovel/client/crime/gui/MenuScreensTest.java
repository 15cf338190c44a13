/*
 * Tests the crime menu's search and the small screens opened from it and from module pages:
 * profiles, chat keywords, category editing and the players list. Each test opens a screen, drives
 * it with Ui clicks and text typed through TestGame.run, then checks the stored state in Profiles,
 * Modules, CategoryLayout or Social. The finally blocks put back what each test changed and close
 * the screen, so the shared game is left as it was found.
 */
package de.welrovel.client.crime.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.Profiles;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.Social;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.Test;

/** The menu's search and the small screens it and the module pages open. */
class MenuScreensTest {
    @Test
    void searchFiltersCardsAndACardClickToggles() {
        Minecraft mc = TestGame.get();
        Module coords = Modules.byId("coords");
        boolean was = coords.enabled();
        CrimeMenuScreen menu = new CrimeMenuScreen(null);
        mc.gui.setScreen(menu);
        try {
            // The first text box is the search field, and clicking it focuses it so the typed text
            // goes there.
            Ui.click(Ui.boxes().get(0));
            TestGame.run("type koordinaten");
            String drawn = Ui.drawn();
            // the German name matches in either UI language
            assertTrue(drawn.contains(Lang.tr("Koordinaten")), drawn);
            assertFalse(drawn.contains(Lang.tr("Sitzungszeit")), "other modules are filtered out");
            // cardCenter(0) gives the first card left after filtering, the coordinates card, and
            // clicking it flips that module's enabled state.
            int[] c = menu.cardCenter(0);
            Ui.click(c[0], c[1], 1);
            assertEquals(!was, coords.enabled());
        } finally {
            coords.setEnabled(was);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void profilesSaveLoadAndDelete() {
        Minecraft mc = TestGame.get();
        mc.gui.setScreen(new ProfilesScreen(null));
        try {
            Ui.click(Ui.boxes().get(0));
            // Typed as "0 T1/!" but stored as "0 T1": the slash and the exclamation mark are
            // removed, while the digit and the space stay.
            TestGame.run("type 0 T1/!");
            Ui.click(Ui.button("Speichern"));
            assertTrue(Profiles.list().contains("0 T1"), "saved under the cleaned name");
            AbstractWidget row = Ui.button("0 T1");
            // Clicking the saved row loads that profile and makes it the current one.
            Ui.click(row);
            assertEquals("0 T1", Profiles.current());
            // The delete cross is found by its label and by the row's y, so it is the one beside
            // this profile.
            AbstractWidget x = Ui.widgets().stream()
                    .filter(w -> w.getMessage().getString().equals("\u2715") && w.getY() == row.getY())
                    .findFirst().orElseThrow();
            Ui.click(x);
            assertFalse(Profiles.list().contains("0 T1"));
        } finally {
            // Deleting again here also covers a run that failed before the cross was clicked.
            Profiles.delete("0 T1");
            mc.gui.setScreen(null);
        }
    }

    @Test
    void keywordsSaveParsedAndCancelKeeps() {
        Minecraft mc = TestGame.get();
        // A copy of the current words, written back in finally whatever the test saved.
        List<String> old = List.copyOf(Modules.chatMentionsWords.values());
        try {
            mc.gui.setScreen(new KeywordsScreen(null));
            // Text typed and then cancelled with Abbrechen is thrown away, so the words stay as
            // they were.
            TestGame.run("type , Abbruch");
            Ui.click(Ui.button("Abbrechen"));
            assertEquals(old, Modules.chatMentionsWords.values());

            mc.gui.setScreen(new KeywordsScreen(null));
            // The input has empty entries and Basis twice in different case. Saving must drop the
            // empty entries and keep one spelling of basis, comparing without regard to case.
            TestGame.run("type ,  Basis,, basis , Hilfe");
            Ui.click(Ui.button("Speichern"));
            List<String> now = Modules.chatMentionsWords.values();
            assertEquals(now.size(), now.stream().map(String::toLowerCase).distinct().count(), "no doubles");
            assertTrue(now.containsAll(List.of("Hilfe")) && now.stream().anyMatch("basis"::equalsIgnoreCase));
            assertFalse(now.contains(""));
        } finally {
            Modules.chatMentionsWords.set(old);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void categoriesMoveRenameAndReset() {
        Minecraft mc = TestGame.get();
        mc.gui.setScreen(new CategoryEditScreen(null));
        try {
            List<Category> before = List.copyOf(CategoryLayout.ordered());
            AbstractWidget up = Ui.button("\u25B2");
            assertFalse(up.active, "the first row cannot move up");
            // The ▼ click moves the first category down, swapping the first two.
            Ui.click(Ui.button("\u25BC"));
            assertEquals(before.get(1), CategoryLayout.ordered().get(0));
            assertEquals(before.get(0), CategoryLayout.ordered().get(1));

            // The first box belongs to the first row, now before.get(1), so typing renames that
            // category.
            Ui.click(Ui.boxes().get(0));
            TestGame.run("type Meins");
            assertEquals("Meins", CategoryLayout.name(before.get(1)));

            Ui.click(Ui.button("Zur\u00fccksetzen"));
            assertEquals(before, CategoryLayout.ordered());
            // After the reset the custom name is empty again and the original order is back.
            assertEquals("", CategoryLayout.customName(before.get(1)));
        } finally {
            CategoryLayout.reset();
            mc.gui.setScreen(null);
        }
    }

    @Test
    void playersHeartTogglesFriendAndSpotifyButton() {
        Minecraft mc = TestGame.inWorld();
        UUID alex = UUID.randomUUID();
        mc.getConnection().addPlayer(new GameProfile(alex, "Alex"));
        boolean spotify = Modules.spotify.enabled();
        mc.gui.setScreen(new PlayersScreen(null));
        try {
            assertTrue(Ui.drawn().contains("Alex"));
            // The player panel is 340 px wide and centred, so px is its left edge; with a width of
            // 480, px is 70.
            int px = (mc.gui.screen().width - 340) / 2;
            // own row first, Alex's row 30 px below; the heart sits at the row's right end
            Ui.click(px + 340 - 20, 46 + 30 + 8, 1);
            assertTrue(Social.isFriend(alex));
            Ui.click(Ui.button("Spotify:"));
            assertEquals(!spotify, Modules.spotify.enabled());
            // A second click on the same heart removes the friend again.
            Ui.click(px + 340 - 20, 46 + 30 + 8, 1);
            assertFalse(Social.isFriend(alex));
        } finally {
            // toggleFriend flips the state, so it is called only when Alex is still a friend.
            if (Social.isFriend(alex)) Social.toggleFriend(alex, "Alex");
            Modules.spotify.setEnabled(spotify);
            mc.getConnection().removePlayer(alex);
            mc.gui.setScreen(null);
        }
    }
}
