/*
 * Holds the camera angles for freelook. tick switches to third-person back view while the key is
 * held and the module is on, takes yaw and pitch from the player, and restores the saved camera
 * type when the key is let go. Meanwhile turn moves only these angles.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Freelook - while the key is held the camera turns with the mouse around the
 * player, who keeps facing the same way. Holding switches to third-person;
 * letting go restores the previous view.
 */
public final class Freelook {
    private static boolean active;
    private static float yaw;
    private static float pitch;
    private static CameraType before;

    private Freelook() {
    }

    public static boolean active() {
        return active;
    }

    public static float yaw() {
        return yaw;
    }

    public static float pitch() {
        return pitch;
    }

    /** Called every tick with the state of the freelook key. */
    public static void tick(Minecraft mc, boolean held) {
        // Losing the player or turning the module off while the key is held also ends freelook.
        boolean want = held && Modules.freelook.enabled() && mc.player != null;
        if (want && !active) {
            active = true;
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
            before = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        } else if (!want && active) {
            active = false;
            if (before != null) {
                mc.options.setCameraType(before);
            }
        }
    }

    /** Mouse-look for the freelook camera, in place of turning the player. */
    public static void turn(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        // Both axes move 0.15 degrees per mouse unit; pitch is clamped to ±90 degrees, yaw is not
        // wrapped.
        pitch = Mth.clamp(pitch + (float) dy * 0.15f, -90f, 90f);
    }
}
