/*
 * A detached client camera that flies while the player's body stays put. toggle() saves the eye
 * position, rotation, previous camera type, level and player, then switches to third-person back
 * view; it must be called again to restore the saved view. tick() runs once per game tick: it ends
 * the camera when the module is off, the player dies, or the level or player object changes, and
 * otherwise turns held movement keys into a yaw-rotated step, leashed around the eyes and clipped
 * against blocks. turn() feeds mouse deltas into yaw and pitch, and position() smooths pos for
 * rendering. All of this state is static and shared.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Freecam - a detached camera that the player flies while the body
 * stays in place. Entering switches to third-person so the body is visible; the
 * camera moves with WASD/space/shift and looks with the mouse; toggling again
 * restores the previous view.
 */
public final class Freecam {
    /**
     * Half the edge of the camera's collision cube, so the box is 0.4 blocks wide.
     */
    private static final double HALF = 0.20;

    private static boolean active;
    private static Vec3 pos = Vec3.ZERO;
    private static Vec3 prev = Vec3.ZERO;
    private static float yaw;
    private static float pitch;
    private static CameraType before;
    /**
     * Kept only for identity checks in tick(), so a world change or respawn ends the camera.
     */
    private static Object level;
    private static Object player;

    private Freecam() {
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

    /** Camera position interpolated for the current partial tick. */
    public static Vec3 position(float partialTicks) {
        // A partialTicks of 0 gives prev and 1 gives pos.
        return prev.lerp(pos, partialTicks);
    }

    public static void toggle(Minecraft mc) {
        if (active) {
            stop(mc);
        } else if (Modules.freecam.enabled() && mc.player != null && mc.level != null && mc.player.isAlive()) {
            active = true;
            pos = mc.player.getEyePosition();
            // Without this, the first frame would interpolate from the last session's position.
            prev = pos;
            yaw = mc.player.getYRot();
            pitch = mc.player.getXRot();
            before = mc.options.getCameraType();
            level = mc.level;
            player = mc.player;
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
    }

    private static void stop(Minecraft mc) {
        active = false;
        level = null;
        player = null;
        if (before != null) {
            mc.options.setCameraType(before);
        }
    }

    public static void tick(Minecraft mc) {
        if (!active) {
            return;
        }
        if (!Modules.freecam.enabled() || mc.player == null || mc.level == null || !mc.player.isAlive()
                || mc.level != level || mc.player != player) {
            stop(mc);
            return;
        }
        // This is set before any early return, so a paused or idle camera stops interpolating.
        prev = pos;
        Vec3 eye = mc.player.getEyePosition();
        double range = Modules.freecamRange.get();
        // The margin allows for the body moving away. For example, with a range of 32 the camera
        // ends beyond 48 blocks.
        if (pos.distanceTo(eye) > range + 16.0) {
            stop(mc);
            return;
        }
        if (mc.gui.screen() != null) {
            return;
        }

        float forward = axis(mc.options.keyUp.isDown(), mc.options.keyDown.isDown());
        float strafe = axis(mc.options.keyLeft.isDown(), mc.options.keyRight.isDown());
        float up = axis(mc.options.keyJump.isDown(), mc.options.keyShift.isDown());
        // A setting of 10 gives 0.5 blocks per tick, or 1.0 while sprinting.
        double speed = Modules.freecamSpeed.get() / 20.0 * (mc.options.keySprint.isDown() ? 2 : 1);

        float sin = Mth.sin(yaw * Mth.DEG_TO_RAD);
        float cos = Mth.cos(yaw * Mth.DEG_TO_RAD);
        // At yaw 0, cos is 1 and sin is 0, so forward maps to +Z and strafe to +X.
        Vec3 move = new Vec3(strafe * cos - forward * sin, up, forward * cos + strafe * sin);
        if (move.lengthSqr() < 1.0e-6) {
            return;
        }
        // Normalising keeps diagonal and vertical moves at the same speed as straight ones.
        move = move.normalize().scale(speed);
        // The camera is leashed to the body: it only moves within the configured range
        // around the player's eyes.
        Vec3 target = pos.add(move);
        if (target.distanceTo(eye) > range) {
            // Pulls the target back onto the sphere of radius range around the eyes.
            target = eye.add(target.subtract(eye).normalize().scale(range));
        }
        Vec3 step = target.subtract(pos);
        // A clamped target can lie far from pos, so the step is limited.
        if (step.length() > speed + 2.0) {
            step = step.normalize().scale(speed + 2.0); // cap the step length
        }
        pos = pos.add(collide(mc, step));
    }

    private static float axis(boolean positive, boolean negative) {
        // Both keys or neither give 0.
        return positive == negative ? 0.0f : positive ? 1.0f : -1.0f;
    }

    /** Clips a camera move against the world so the camera never passes through blocks. */
    private static Vec3 collide(Minecraft mc, Vec3 move) {
        AABB box = new AABB(pos.x - HALF, pos.y - HALF, pos.z - HALF,
                pos.x + HALF, pos.y + HALF, pos.z + HALF);
        // The box is stretched along the move so that every block in the path is gathered.
        Iterable<VoxelShape> shapes = mc.level.getBlockCollisions(null, box.expandTowards(move));
        // Axes are resolved one at a time, moving the box after each one, so the camera slides
        // along walls instead of stopping dead.
        double y = Shapes.collide(Direction.Axis.Y, box, shapes, move.y);
        box = box.move(0.0, y, 0.0);
        double x = Shapes.collide(Direction.Axis.X, box, shapes, move.x);
        box = box.move(x, 0.0, 0.0);
        double z = Shapes.collide(Direction.Axis.Z, box, shapes, move.z);
        return new Vec3(x, y, z);
    }

    /** Mouse-look for the freecam camera. */
    public static void turn(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        // Pitch is clamped so the view cannot flip over, while yaw stays unbounded.
        pitch = Mth.clamp(pitch + (float) dy * 0.15f, -90f, 90f);
    }
}
