/*
 * Checks the action buttons on module pages and the category editor. Each test drives the screens
 * with key commands, ActionSetting.run and clicks on widgets found by label or by the order of
 * edit boxes. It then checks the screen stack, CategoryLayout's order and names, and the saved
 * crimeclient.json. The category layout is copied into a JsonObject first and read back in
 * finally, so order and names never leak into other tests. The last test feeds CategoryLayout.read
 * malformed JSON directly to show which entries are ignored.
 */
package de.welrovel.client.crime.module;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.gui.CategoryEditScreen;
import de.welrovel.client.crime.gui.click.ClickGuiScreen;
import de.welrovel.client.crime.module.setting.ActionSetting;
import de.welrovel.client.crime.module.setting.Setting;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

/** The ClickGUI key and module page buttons; the category editor's move, rename and save. */
class ModulePagesTest {
    @Test
    void clickGuiKeyNeedsItsModuleAndPageButtonsOpenScreens() {
        Minecraft mc = TestGame.inWorld();
        // The screen open before the test is restored at the end, whatever the test opened.
        Screen prev = mc.gui.screen();
        boolean on = Modules.clickGui.enabled();
        try {
            mc.gui.setScreen(null);
            Modules.clickGui.setEnabled(false);
            TestGame.run("key key.welrovel.click_gui");
            assertNull(mc.gui.screen());
            Modules.clickGui.setEnabled(true);
            TestGame.run("key key.welrovel.click_gui");
            Screen gui = mc.gui.screen();
            assertInstanceOf(ClickGuiScreen.class, gui);
            // Running the open action while a ClickGUI is already shown must keep the same
            // instance rather than stacking another one.
            action(Modules.clickGui, "open").run();
            assertSame(gui, mc.gui.screen(), "no second ClickGUI on top");
            action(Modules.clickGui, "categories").run();
            assertInstanceOf(CategoryEditScreen.class, mc.gui.screen());
            // Escape in the editor returns to its parent, so the same ClickGUI instance must be
            // shown again.
            TestGame.run("esc");
            assertSame(gui, mc.gui.screen(), "the editor goes back to where it came from");
        } finally {
            Modules.clickGui.setEnabled(on);
            mc.gui.setScreen(prev);
        }
    }

    @Test
    void categoryEditorMovesRenamesAndSaves() throws Exception {
        Minecraft mc = TestGame.inWorld();
        Screen prev = mc.gui.screen();
        JsonObject layout = new JsonObject();
        // CategoryLayout.write captures the current order and names so read can restore them in
        // finally.
        CategoryLayout.write(layout);
        try {
            mc.gui.setScreen(null);
            action(Modules.menuDesign, "categories").run();
            Category first = CategoryLayout.ordered().get(0);
            // The first down arrow belongs to the top row, so pressing it swaps the first category
            // to index 1.
            click(widget(mc, "\u25BC", 0));
            assertEquals(first, CategoryLayout.ordered().get(1));
            assertFalse(widget(mc, "\u25B2", 0).active, "the top row cannot move up");
            // The n argument counts edit boxes, so index 1 is the second row's box, which now
            // belongs to the moved category.
            click(widget(mc, null, 1));
            // After the command word, the typed text is " Meine Kategorie mit Rest ". Its first 16
            // characters are " Meine Kategorie", and stripping that gives the expected name.
            TestGame.run("type  Meine Kategorie mit Rest ");
            assertEquals("Meine Kategorie", CategoryLayout.name(first), "capped at 16, stripped");
            click(widget(mc, "Fertig", 0));
            assertNull(mc.gui.screen());
            // Reads the file that the done button wrote, so this checks what was saved and not
            // just the in-memory layout.
            JsonObject saved = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                    .resolve("crimeclient.json"))).getAsJsonObject().getAsJsonObject("ui").getAsJsonObject("categories");
            assertEquals(first.name(), saved.getAsJsonArray("order").get(1).getAsString());
            assertEquals("Meine Kategorie", saved.getAsJsonObject("names").get(first.name()).getAsString());
        } finally {
            CategoryLayout.read(layout);
            CrimeConfig.save();
            mc.gui.setScreen(prev);
        }
    }

    @Test
    void layoutLoadsTolerantlyAndClampsMoves() {
        TestGame.get();
        JsonObject layout = new JsonObject();
        CategoryLayout.write(layout);
        try {
            // The order has a duplicate, an unknown name and a number. The names include a blank,
            // a padded and an unknown entry. The checks below show that the result still contains
            // every category once, with SOCIAL and HUD first.
            CategoryLayout.read(JsonParser.parseString("{\"order\":[\"SOCIAL\",\"NOPE\",\"SOCIAL\",3,\"HUD\"],"
                    + "\"names\":{\"HUD\":\"   \",\"STYLE\":\" Look \",\"NOPE\":\"x\"}}").getAsJsonObject());
            assertEquals(Category.values().length, CategoryLayout.ordered().size());
            assertEquals(Category.SOCIAL, CategoryLayout.ordered().get(0));
            assertEquals(Category.HUD, CategoryLayout.ordered().get(1));
            assertEquals(Category.COMBAT, CategoryLayout.ordered().get(2));
            // A name of only spaces is stored as no custom name, while " Look " is trimmed.
            assertEquals("", CategoryLayout.customName(Category.HUD));
            assertEquals("Look", CategoryLayout.name(Category.STYLE));
            // A move far past the top is clamped to index 0 instead of failing.
            CategoryLayout.move(Category.HUD, -5);
            assertEquals(0, CategoryLayout.index(Category.HUD));
        } finally {
            CategoryLayout.read(layout);
        }
    }

    private static ActionSetting action(Module m, String id) {
        // Only visible settings are searched, so an action hidden by its visibility rule counts as
        // missing.
        for (Setting s : m.visibleSettings()) if (s instanceof ActionSetting a && s.id.equals(id)) return a;
        throw new AssertionError("no button " + id + " on " + m.id);
    }

    /** The n-th widget with this label (null: the n-th edit box). */
    private static AbstractWidget widget(Minecraft mc, String label, int n) {
        for (GuiEventListener c : mc.gui.screen().children()) {
            // n is decremented only for matching widgets, because && evaluates it last; the match
            // with n equal to 0 is returned.
            if (c instanceof AbstractWidget w && (label == null ? w instanceof EditBox
                    : w.getMessage().getString().equals(label)) && n-- == 0) return w;
        }
        throw new AssertionError("no widget " + label);
    }

    private static void click(AbstractWidget w) {
        TestGame.run("click " + (w.getX() + 2) + " " + (w.getY() + 2));
    }
}
