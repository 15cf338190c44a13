/*
 * Tests the HUD editor screen, where HUD modules are moved, hidden and scaled with the mouse and
 * reset or left through buttons. top picks the topmost enabled module, so clicks at its corner
 * land on it, and at builds the mouse events fed straight to the editor's handlers. Each test
 * saves the watch party state and switches that module off while it works. The finally block turns
 * the module back on where needed, resets its layout, restores the watch party and closes the
 * screen.
 */
package de.welrovel.client.crime.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;

/** The HUD editor: a left drag moves a module, a right click hides it, the wheel and the buttons. */
class HudEditorScreenTest {
    /** The topmost module (watch party switched off for the test). */
    private static HudModule top() {
        List<HudModule> hud = Modules.hud();
        // Walks the list from the end, so the last enabled module other than the watch party is
        // returned. Fails the test when none is on.
        for (int i = hud.size() - 1; i >= 0; i--)
            if (hud.get(i).enabled() && hud.get(i) != Modules.watchParty) return hud.get(i);
        throw new AssertionError("no HUD module on");
    }

    private static MouseButtonEvent at(double x, double y, int button) {
        return new MouseButtonEvent(x, y, button, 0);
    }

    @Test
    void leftDragMovesAndRightClickHides() {
        Minecraft mc = TestGame.get();
        boolean watch = Modules.watchParty.enabled();
        Modules.watchParty.setEnabled(false);
        HudModule m = top();
        HudEditorScreen editor = new HudEditorScreen(null);
        mc.gui.setScreen(editor);
        try {
            // sx, sy is the module's current corner. The click lands 1 px inside it and the drop
            // at tx + 1 leaves the corner at tx, because that 1 px grab offset is kept; with a
            // width of 480, tx is 120.
            int sx = m.screenX(editor.width), sy = m.screenY(editor.height);
            int tx = editor.width / 4, ty = editor.height / 4;
            // Each handler returns true when it has consumed the event.
            assertTrue(editor.mouseClicked(at(sx + 1, sy + 1, 1), false));
            assertTrue(editor.mouseDragged(at(tx + 1, ty + 1, 1), 0, 0));
            assertTrue(editor.mouseReleased(at(tx + 1, ty + 1, 1)));
            assertTrue(m.enabled(), "a left click does not hide");
            assertEquals(tx, m.screenX(editor.width));
            assertEquals(ty, m.screenY(editor.height));

            // Button 3 on the moved module hides it.
            assertTrue(editor.mouseClicked(at(tx + 1, ty + 1, 3), false));
            assertFalse(m.enabled(), "a right click hides");
        } finally {
            m.setEnabled(true);
            m.resetLayout();
            Modules.watchParty.setEnabled(watch);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void wheelScalesAndButtonsResetLeaveAndOpenMenu() {
        Minecraft mc = TestGame.get();
        boolean watch = Modules.watchParty.enabled();
        Modules.watchParty.setEnabled(false);
        HudModule m = top();
        mc.gui.setScreen(Screens.menu(null));
        Screen menu = mc.gui.screen();
        try {
            Ui.click(Ui.button("HUD bearbeiten"));
            Screen editor = mc.gui.screen();
            assertInstanceOf(HudEditorScreen.class, editor);
            // Sets the module's corner to 20 20, so the scroll at 21 21 lands on it.
            m.moveTo(20, 20, editor.width, editor.height);
            // One notch raises the scale from 1.0 to 1.1 while the top-left corner stays at 20.
            TestGame.run("scroll 21 21 1");
            assertEquals(1.1f, m.scale);
            assertEquals(20, m.screenX(editor.width), "the corner stays");
            // Another 25 notches at 0.1 each would reach 3.6, but the scale stops at 3.0.
            for (int i = 0; i < 25; i++) editor.mouseScrolled(21, 21, 0, 1);
            assertEquals(3.0f, m.scale, "held to 3.0");

            // Zurücksetzen brings the scale back to 1.0 and clears the placed flag.
            Ui.click(Ui.button("Zur\u00fccksetzen"));
            assertEquals(1f, m.scale);
            assertFalse(m.placed());

            Ui.click(Ui.button("Module"));
            assertInstanceOf(CrimeMenuScreen.class, mc.gui.screen());
            // Escape from the module menu returns to the very same editor instance, and Fertig
            // then returns to the menu that opened it.
            TestGame.run("esc");
            assertSame(editor, mc.gui.screen());
            Ui.click(Ui.button("Fertig"));
            assertSame(menu, mc.gui.screen());
        } finally {
            m.resetLayout();
            Modules.watchParty.setEnabled(watch);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void dragSnapsToCentreAndEdgesAndWatchPartyStays() {
        Minecraft mc = TestGame.get();
        boolean watch = Modules.watchParty.enabled();
        Modules.watchParty.setEnabled(false);
        HudModule m = top();
        HudEditorScreen editor = new HudEditorScreen(null);
        mc.gui.setScreen(editor);
        try {
            // The scaled size is used to work out the corner that centres the module and the
            // corner that meets the edges.
            int w = m.scaledWidth(), h = m.scaledHeight();
            int sx = m.screenX(editor.width), sy = m.screenY(editor.height);
            // The click is exactly on the corner, so each drag point below becomes the new corner
            // directly.
            editor.mouseClicked(at(sx, sy, 1), false);
            // 3 px off the centre lines: snapped onto them
            editor.mouseDragged(at(editor.width / 2 - w / 2 + 3, editor.height / 2 - h / 2 - 3, 1), 0, 0);
            assertEquals(editor.width / 2 - w / 2, m.screenX(editor.width));
            assertEquals(editor.height / 2 - h / 2, m.screenY(editor.height));
            // 3 px from the left and the bottom edge: onto the 2 px margin
            editor.mouseDragged(at(5, editor.height - h - 5, 1), 0, 0);
            // x 5 lies 3 px from the 2 px margin and snaps onto it; the bottom edge works the same
            // way.
            assertEquals(2, m.screenX(editor.width));
            assertEquals(editor.height - 2 - h, m.screenY(editor.height));
            // far past the right edge: clamped on screen
            editor.mouseDragged(at(editor.width + 50, 40, 1), 0, 0);
            // Dragged far past the right edge, the module is clamped so that its right side meets
            // the screen edge.
            assertEquals(editor.width - w, m.screenX(editor.width));
            editor.mouseReleased(at(0, 0, 1));

            Modules.watchParty.setEnabled(true);
            HudModule wp = Modules.watchParty;
            int wx = wp.screenX(editor.width), wy = wp.screenY(editor.height);
            // A button 3 click on the watch party is consumed, yet the module stays enabled.
            assertTrue(editor.mouseClicked(at(wx + 1, wy + 1, 3), false), "consumed");
            assertTrue(wp.enabled(), "the watch party stays visible");
        } finally {
            m.resetLayout();
            Modules.watchParty.setEnabled(watch);
            mc.gui.setScreen(null);
        }
    }
}
