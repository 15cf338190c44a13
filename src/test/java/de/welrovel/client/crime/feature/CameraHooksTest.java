/*
 * Puts the player in a fixed pose and calls the feature classes directly, at the entry points the
 * hooks use, to check Freelook, Zoom, Freecam, click counting and the custom crosshair. Key input
 * goes through TestGame.run scripts (key, hold, release, tick), so activation and easing happen on
 * ticks. The direct calls take the place of the mouse, scroll and draw hooks. Every test starts
 * from world(), which leaves no screen open and Freecam off.
 */
package de.welrovel.client.crime.feature;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Modules;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * What the camera, mouse, crosshair and click hooks hand on, called the way the mixins call it
 * (mixins are not applied here).
 */
class CameraHooksTest {

    /**
     * Closes any screen, turns a leftover Freecam off and places the player at 0,64,0 with yaw 30
     * and pitch 10, the angles the tests compare against.
     */
    private static Minecraft world() {
        Minecraft mc = TestGame.inWorld();
        mc.gui.setScreen(null);
        if (Freecam.active()) Freecam.toggle(mc);
        mc.player.snapTo(0, 64, 0, 30f, 10f);
        return mc;
    }

    @Test
    void freelookTurnsTheCameraNotThePlayer() {
        Minecraft mc = world();
        Modules.freelook.setEnabled(true);
        CameraType before = mc.options.getCameraType();
        TestGame.run("hold key.welrovel.freelook", "tick 5");
        assertTrue(Freelook.active());
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        // Freelook starts from the player's yaw of 30.
        assertEquals(30f, Freelook.yaw(), 1e-4);

        // the mouse handler's turn goes to Freelook while it is active
        Freelook.turn(100, 40);
        // A turn of 100, 40 moves yaw by 15 and pitch by 6, that is 0.15 per unit on both axes,
        // while the player's own rotation stays at 30 and 10.
        assertEquals(45f, Freelook.yaw(), 1e-4);
        assertEquals(16f, Freelook.pitch(), 1e-4);
        assertEquals(30f, mc.player.getYRot(), 1e-4);
        assertEquals(10f, mc.player.getXRot(), 1e-4);

        TestGame.run("release key.welrovel.freelook");
        assertFalse(Freelook.active());
        assertEquals(before, mc.options.getCameraType());
    }

    @Test
    void zoomNarrowsTheViewSlowsTheMouseAndTakesTheWheel() {
        world();
        Modules.zoom.setEnabled(true);
        TestGame.run("hold key.welrovel.zoom", "tick 10");
        assertTrue(Zoom.active());
        // After ten held ticks the factor is 4, and mouse sensitivity is its inverse, 0.25.
        assertEquals(4f, Zoom.factor(1f), 1e-4);
        assertEquals(0.25, Zoom.sensitivity(), 1e-6);

        // true means the wheel was used up; fifteen ticks later the factor has eased from 4 to
        // 4.8.
        assertTrue(Zoom.scroll(1), "the wheel is used up while zooming");
        TestGame.run("tick 15");
        assertEquals(4.8f, Zoom.factor(1f), 1e-3);

        // Fifteen ticks after release the factor is back at 1 and sensitivity at 1.0, and scroll
        // returns false so the wheel keeps its normal action.
        TestGame.run("release key.welrovel.zoom", "tick 15");
        assertFalse(Zoom.active());
        assertEquals(1f, Zoom.factor(1f), 1e-4);
        assertEquals(1.0, Zoom.sensitivity(), 1e-6);
        assertFalse(Zoom.scroll(1), "the wheel keeps its normal action");
    }

    @Test
    void freecamMovesAndTurnsItsOwnCamera() {
        Minecraft mc = world();
        Modules.freecam.setEnabled(true);
        CameraType before = mc.options.getCameraType();
        TestGame.run("key key.welrovel.freecam");
        assertTrue(Freecam.active());
        Vec3 eye = mc.player.getEyePosition();
        // On activation the free camera starts exactly at the player's eye.
        assertEquals(0.0, Freecam.position(1f).distanceTo(eye), 1e-6);

        // the mouse handler's turn goes to Freecam while it is active
        Freecam.turn(100, 0);
        // The same 100 units give +15 yaw, from 30 to 45, as in Freelook, while the player stays
        // at 30.
        assertEquals(45f, Freecam.yaw(), 1e-4);
        assertEquals(30f, mc.player.getYRot(), 1e-4);

        TestGame.run("hold key.jump", "tick 5", "release key.jump");
        // Five ticks of held jump must lift the camera more than one block above the eye.
        assertTrue(Freecam.position(1f).y > eye.y + 1, "the camera flew up");

        TestGame.run("key key.welrovel.freecam");
        assertFalse(Freecam.active());
        assertEquals(before, mc.options.getCameraType());
    }

    @Test
    void attackAndUsePressesCountAsClicks() {
        Minecraft mc = world();
        // The counters may already hold clicks from earlier tests, so the checks compare against
        // these readings plus the new clicks.
        int left = ClientStats.cps(true);
        int right = ClientStats.cps(false);
        // startAttack / startUseItem hand each press on
        ClientStats.click(true);
        ClientStats.click(true);
        ClientStats.click(false);
        assertEquals(left + 2, ClientStats.cps(true));
        assertEquals(right + 1, ClientStats.cps(false));

        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        FabricHost.extractHud(g, mc.getDeltaTracker());
        // The CPS HUD is expected to draw the left and right counts joined by " | ".
        String shown = ClientStats.cps(true) + " | " + ClientStats.cps(false);
        assertTrue(g.drawn.stream().anyMatch(line -> line.contains(shown)), "the CPS HUD shows " + shown);
    }

    @Test
    void customCrosshairIsDrawnAroundTheMiddle() {
        world();
        boolean was = Modules.crosshair.enabled();
        Modules.crosshair.setEnabled(true);
        try {
            List<int[]> rects = new ArrayList<>();
            // The anonymous subclass records every fill rectangle, so their bounds can be checked.
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240) {
                @Override
                public void fill(int x0, int y0, int x1, int y1, int color) {
                    rects.add(new int[] {x0, y0, x1, y1});
                }
            };
            // the Hud hook: the custom crosshair while the module is on
            if (Modules.crosshair.enabled()) Crosshair.draw(g);
            assertFalse(rects.isEmpty());
            // The centre of 427x240 is 213, 120 by integer division; every rectangle must lie
            // within the extent of it on both axes.
            int cx = 427 / 2, cy = 240 / 2, ext = Crosshair.extent();
            for (int[] r : rects) {
                assertTrue(r[0] >= cx - ext && r[2] <= cx + ext && r[1] >= cy - ext && r[3] <= cy + ext,
                        "inside the crosshair's extent");
            }
        } finally {
            Modules.crosshair.setEnabled(was);
        }
    }
}
