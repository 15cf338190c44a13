package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.util.Mth;

/**
 * Smooth zoom while the zoom key is held: every tick the zoom closes in from
 * the current value to the target; the mouse wheel moves the target itself.
 *
 * Two things move together:
 *
 * <ul>
 *   <li>the {@linkplain #factor FOV factor}, and</li>
 *   <li>the {@linkplain #sensitivity() mouse sensitivity} in relation to the
 *       factor.</li>
 * </ul>
 *
 * <p>Inactive while the module is off.
 */
public final class Zoom {

    private static final float DEFAULT = 4f;

    private static boolean active;
    /** How zoomed the user wants to be; adjusted by the mouse wheel. */
    private static float target = DEFAULT;
    /** What the camera shows right now; closes in on the target while zooming. */
    private static float current = 1f, previous = 1f;

    private Zoom() {}

    public static boolean active() {
        return active;
    }

    /** Called every tick with the state of the zoom key. */
    public static void tick(Minecraft mc, boolean keyDown) {
        // Zoom also stops when the module is turned off or no player exists, even if the key is
        // still held.
        boolean want = keyDown && Modules.zoom.enabled() && mc.player != null;
        // A new key press starts again from DEFAULT, so wheel changes last only for one hold.
        if (want && !active) {
            target = DEFAULT;
        }
        active = want;
        // Keeps the value from before this tick so factor() can interpolate between ticks.
        previous = current;
        float goal = active ? target : 1f;
        // Close half of the remaining distance each tick, snapping when close.
        current += (goal - current) * 0.5f;
        // From 1 to 4, current goes 2.5, 3.25, 3.625 … and snaps to 4 on the ninth tick.
        if (Math.abs(goal - current) < 0.01f) {
            current = goal;
        }
    }

    /** FOV factor to use this frame; 1 = no zoom. */
    public static float factor(float partialTicks) {
        return Mth.lerp(partialTicks, previous, current);
    }

    /** Mouse multiplier matching the zoomed view; 1 unzoomed. */
    public static double sensitivity() {
        // Scales with the tick value, not the interpolated one; a factor of 4 gives 0.25.
        return 1f / current;
    }

    /**
     * Adjust zoom with the mouse wheel while it is on.
     *
     * @return {@code true} when the event is used up
     */
    public static boolean scroll(double amount) {
        // Returns false so the wheel keeps its normal action when zoom is not active.
        if (!active || amount == 0) {
            return false;
        }
        Options opts = Minecraft.getInstance().options;
        // With discrete scrolling, every event counts as exactly one notch in its direction.
        double notches = opts.discreteMouseScroll().get() ? Math.signum(amount) : amount;
        notches *= opts.mouseWheelSensitivity().get();
        // Each notch multiplies the target by 1.2, so 4 becomes 4.8, kept within 1.5 to 50.
        target = Mth.clamp(target * (float) Math.pow(1.2, notches), 1.5f, 50f);
        return true;
    }
}
