/*
 * Exercises the glass menu design through real input. Each test switches menuUi to 1 and
 * animations to 0, opens a screen with its key binding, and then finds targets either as widgets
 * by exact label or as text positions in a rendering of the screen. A click lands on a widget's
 * inset corner or on a drawn text position. Both tests restore the saved indices and close the
 * screen in finally, so later tests see the user's design. The wardrobe test also starts the local
 * Fixture services because the store account is fetched from them.
 */
package de.welrovel.client.crime.gui.glass;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.click.ClickGuiScreen;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** The glass look (menu design "Glas"): the client menu and the wardrobe, with animations off. */
class GlassScreensTest {
    @Test
    void menuSearchTogglesModuleAndGearOpensItsPage() {
        Minecraft mc = TestGame.inWorld();
        // Indices are saved before changing them so finally can put the menu design and animation
        // choice back exactly.
        int ui = Modules.menuUi.index(), anim = Modules.animations.index();
        boolean on = Modules.clickGui.enabled();
        try {
            Modules.menuUi.set(1);
            // Choice 0 turns animations off, so every frame shows the final layout and text
            // positions found in one render are still valid when clicked.
            Modules.animations.select(0);
            mc.gui.setScreen(null);
            TestGame.run("key key.welrovel.client_menu");
            assertInstanceOf(GlassMenuScreen.class, mc.gui.screen());

            // The search field only appears after this button is pressed; the render afterwards
            // lets the screen settle before its children are scanned for the edit box.
            click(mc, button(mc, "Suche"));
            drawn(mc);
            EditBox search = (EditBox) mc.gui.screen().children().stream()
                    .filter(EditBox.class::isInstance).findFirst().orElseThrow();
            click(mc, search);
            TestGame.run("type clickgui");
            // The typed query filters the list, and the translated ClickGUI name is then located
            // in the drawn text so the row can be clicked where it actually appears.
            int[] row = textAt(drawn(mc), Lang.tr("ClickGUI"));
            TestGame.run("click " + row[0] + " " + row[1]);
            assertEquals(!on, Modules.clickGui.enabled(), "a left click on the found row toggles the module");

            // The gear sits 34 px left of the search field's right end (row right edge - 7 - 22 - 16).
            TestGame.run("click " + (search.getX() + search.getWidth() - 34) + " " + row[1]);
            String page = drawn(mc);
            assertTrue(page.contains(Lang.tr("Aktiviert")) && page.contains(Lang.tr("Breite")), page);
            // Scrolling by -2 at the row brings the page's lower entries, including the open
            // action, into view; the screen is rendered before its text is searched.
            TestGame.run("scroll " + row[0] + " " + row[1] + " -2");
            drawn(mc);
            int[] open = textAt(drawn(mc), Lang.tr("Öffnen"));
            TestGame.run("click " + open[0] + " " + open[1]);
            assertInstanceOf(ClickGuiScreen.class, mc.gui.screen(), "the page's action opens the ClickGUI");

            // A new GlassMenuScreen with a null parent shows the cube grid, where Escape must
            // leave no screen open.
            mc.gui.setScreen(new GlassMenuScreen(null));
            TestGame.run("esc");
            assertNull(mc.gui.screen(), "Escape on the cube grid goes back to the parent");
        } finally {
            // The clickGui module was toggled by the row click, so it is set back to the value
            // saved before the test.
            Modules.clickGui.setEnabled(on);
            Modules.menuUi.set(ui);
            Modules.animations.select(anim);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void wardrobeTabsWithTheUnpaidStore() throws Exception {
        Minecraft mc = TestGame.inWorld();
        // The store account is fetched from the local Fixture services, so they must run before
        // the wardrobe asks for it.
        Fixture.start();
        int ui = Modules.menuUi.index(), anim = Modules.animations.index();
        try {
            Modules.menuUi.set(1);
            Modules.animations.select(0);
            mc.gui.setScreen(null);
            TestGame.run("key key.welrovel.menu");
            assertInstanceOf(GlassWardrobeScreen.class, mc.gui.screen());
            assertFalse(Store.infinite());
            // button() throws AssertionError when no widget carries the label, which is how the
            // absent gift button is detected.
            assertThrows(AssertionError.class, () -> button(mc, "Schenken"), "no gifting without unlimited shards");

            assertTrue(drawn(mc).contains(Lang.tr("Emotes")), "the wardrobe lists its slots and emotes");
            click(mc, button(mc, "Store"));
            String store = drawn(mc);
            // Switching to the Store tab must replace the wardrobe content: the Alle filter
            // appears and the Emotes heading is gone.
            assertTrue(store.contains(Lang.tr("Alle")) && !store.contains(Lang.tr("Emotes")), store);

            click(mc, button(mc, "Rewards"));
            // The rewards tab needs the account loaded; Fixture.await waits for it before the
            // screen is rendered and read.
            assertTrue(Fixture.await(() -> Store.account() != null));
            String rewards = drawn(mc);
            for (String text : new String[] {"Tägliche Serie", "Meilensteine", "Verlauf", "Noch nichts passiert"}) {
                assertTrue(rewards.contains(Lang.tr(text)), text + "\n" + rewards);
            }
            click(mc, button(mc, "Zurück"));
            assertNull(mc.gui.screen());
        } finally {
            Modules.menuUi.set(ui);
            Modules.animations.select(anim);
            mc.gui.setScreen(null);
        }
    }

    /**
     * Partial tick 0 is passed so the captured frame does not depend on timing; each recorded draw
     * call becomes one line.
     */
    static String drawn(Minecraft mc) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.extractScreen(g, 0f);
        return String.join("\n", g.drawn);
    }

    /** The position just inside a drawn text line. */
    static int[] textAt(String drawn, String text) {
        for (String line : drawn.split("\n")) {
            if (line.startsWith("text ") && line.endsWith(" " + text)) {
                String[] xy = line.substring(5, line.indexOf(' ', 5)).split(",");
                return new int[] {Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2};
            }
        }
        throw new AssertionError("not drawn: " + text + "\n" + drawn);
    }

    /**
     * Unlike Ui.button this needs an exact label match and does not skip edit boxes; it compares
     * both the raw and the translated text.
     */
    static AbstractWidget button(Minecraft mc, String label) {
        for (GuiEventListener c : mc.gui.screen().children()) {
            if (c instanceof AbstractWidget w && (w.getMessage().getString().equals(label)
                    || w.getMessage().getString().equals(Lang.tr(label)))) return w;
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * The click command is sent without a button argument, and the point is 2 px inside the
     * widget's top-left corner.
     */
    static void click(Minecraft mc, AbstractWidget w) {
        TestGame.run("click " + (w.getX() + 2) + " " + (w.getY() + 2));
    }
}
