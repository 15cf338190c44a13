/*
 * Helpers shared by GUI tests: every lookup starts from the children of whatever screen TestGame's
 * client shows at that moment, so callers must open the screen first. Widgets are matched by label
 * prefix, in German or through Lang.tr, and clicks are sent as text commands to TestGame.run
 * rather than called on the widget. drawn() renders the current screen into a GuiGraphicsExtractor
 * and returns its recorded draw calls joined by newlines, so tests can search them as text.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;

/** Finds, clicks and reads the widgets of the open screen through the start's input. */
final class Ui {
    private Ui() {}

    /**
     * Non-widget children such as plain listeners are dropped; the list keeps the screen's child
     * order, so earlier widgets win in button().
     */
    static List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        for (GuiEventListener c : TestGame.get().gui.screen().children())
            if (c instanceof AbstractWidget w) out.add(w);
        return out;
    }

    /** The first widget whose label starts with the given text. */
    static AbstractWidget button(String label) {
        // Edit boxes are skipped because their message need not be a caption; a match on either
        // the raw or the translated label counts, and the first match in child order is returned.
        for (AbstractWidget w : widgets())
            if (!(w instanceof EditBox) && (w.getMessage().getString().startsWith(label)
                    || w.getMessage().getString().startsWith(Lang.tr(label)))) return w;
        throw new AssertionError("no button " + label + " on " + TestGame.get().gui.screen());
    }

    static List<EditBox> boxes() {
        List<EditBox> out = new ArrayList<>();
        for (AbstractWidget w : widgets())
            if (w instanceof EditBox b) out.add(b);
        return out;
    }

    static void click(AbstractWidget w) {
        // The 2 px inset lands the click just inside the widget's top-left corner; the trailing 1
        // is passed as the button argument of the click command.
        click(w.getX() + 2, w.getY() + 2, 1);
    }

    static void click(int x, int y, int button) {
        TestGame.run("click " + x + " " + y + " " + button);
    }

    static String drawn() {
        Minecraft mc = TestGame.get();
        // The canvas uses the GUI-scaled window size, so recorded coordinates are in the same
        // space as widget positions and clicks.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.extractScreen(g, 0f);
        return String.join("\n", g.drawn);
    }
}
