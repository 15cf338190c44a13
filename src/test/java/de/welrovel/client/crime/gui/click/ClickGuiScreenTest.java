/*
 * Drives the ClickGUI end to end in a loaded world. The test first shows that the ClickGUI key
 * opens nothing while its module is off, then clicks a module row to toggle it and unfold its
 * settings. It also drags the COMBAT panel onto the left margin and reopens the screen to check
 * that the panel position survives. Every global it touches is restored in finally, including the
 * static panel positions.
 */
package de.welrovel.client.crime.gui.click;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;

/** The ClickGUI: its key (only with the module on), dragging a panel, toggling a module in it. */
class ClickGuiScreenTest {
    @Test
    void keyOpensDragPanelToggleModule() {
        Minecraft mc = TestGame.inWorld();
        // Saved so the finally block can restore the module's state whatever the test leaves
        // behind.
        boolean on = Modules.clickGui.enabled();
        // The module must be shown and have visible settings, or the right click could not unfold
        // anything.
        Module m = Modules.byCategory(Category.COMBAT).stream()
                .filter(x -> x.shown() && !x.visibleSettings().isEmpty()).findFirst().orElseThrow();
        boolean mOn = m.enabled();
        try {
            // With no screen open, the key press is the only thing that could open one, so a null
            // screen afterwards proves the key was ignored.
            mc.gui.setScreen(null);
            Modules.clickGui.setEnabled(false);
            TestGame.run("key key.welrovel.click_gui");
            assertNull(mc.gui.screen(), "the key does nothing while the module is off");
            Modules.clickGui.setEnabled(true);
            TestGame.run("key key.welrovel.click_gui");
            ClickGuiScreen s = assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());

            // rowCenter gives the on-screen point of the module's row; passing null is the form
            // the screen accepts here.
            int[] row = s.rowCenter(m, null);
            TestGame.run("click " + row[0] + " " + row[1]);
            assertEquals(!mOn, m.enabled(), "left click toggles");
            // The trailing 3 selects the mouse button that the assertion treats as a right click.
            TestGame.run("click " + row[0] + " " + row[1] + " 3");
            assertTrue(s.expanded(m), "right click unfolds the settings");

            // Drag the panel header near the left margin: it snaps to the 6 px margin and stays there.
            int[] r = s.panelRect(Category.COMBAT);
            // Pressing 10 px right and 5 px down from the panel's corner grabs its header, so the
            // panel keeps a 5 px grab offset while dragged.
            s.mouseClicked(new MouseButtonEvent(r[0] + 10, r[1] + 5, 1, 0), false);
            // Dropping the pointer at x 18 leaves the left edge near 8 px, inside the snap zone;
            // at y r[1]+45 the 5 px grab offset puts the top at about r[1]+40.
            s.mouseDragged(new MouseButtonEvent(18, r[1] + 45, 1, 0), 0, 0);
            s.mouseReleased(new MouseButtonEvent(18, r[1] + 45, 1, 0));
            int[] moved = s.panelRect(Category.COMBAT);
            assertEquals(6, moved[0]);
            // A tolerance of 4 px is allowed on the vertical position, which is not snapped.
            assertEquals(r[1] + 40, moved[1], 4);
            // A fresh screen reporting the same rectangle shows the position is held outside the
            // screen instance, which is why resetPanels runs in finally.
            mc.gui.setScreen(new ClickGuiScreen(null));
            assertArrayEquals(moved, ((ClickGuiScreen) mc.gui.screen()).panelRect(Category.COMBAT), "the place is kept");
            TestGame.run("press 228");
            assertNull(mc.gui.screen(), "the ClickGUI key closes it");
        } finally {
            // Without the reset, the moved panel would carry into later tests that open a
            // ClickGuiScreen.
            ClickGuiScreen.resetPanels();
            m.setEnabled(mOn);
            Modules.clickGui.setEnabled(on);
            mc.gui.setScreen(null);
        }
    }
}
