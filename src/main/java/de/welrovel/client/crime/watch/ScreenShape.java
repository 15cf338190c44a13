package de.welrovel.client.crime.watch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A screen in the world: the real geometry, not just a facing.
 *
 * The shape is computed once from the block region and the face: a top-left corner and the
 * vectors along its right and down edges.
 */
public record ScreenShape(String level, Vec3 origin, Vec3 right, Vec3 down, Direction facing) {
    /** Just off the face, so nothing z-fights with the block. */
    private static final double OFFSET = 1 / 64.0;

    public Vec3 center() {
        return origin.add(right.scale(0.5)).add(down.scale(0.5));
    }

    public double width() {
        return right.length();
    }

    public double height() {
        return down.length();
    }

    /**
     * The key a screen placed on this face gets in {@link #of(String, BlockPos, BlockPos, String)}.
     * Walls only have one up axis; ceilings and floors take it from the player's facing too.
     */
    public static String key(Direction face, Direction look) {
        // For example, key(UP, NORTH) gives "up_north" and key(NORTH, EAST) gives just "north".
        return face.getAxis().isVertical() ? face.getSerializedName() + "_" + look.getSerializedName()
                : face.getSerializedName();
    }

    /** Accepts a plain face name, or face and look joined by an underscore for floors and ceilings. */
    public static @Nullable ScreenShape of(String level, BlockPos from, BlockPos to, String key) {
        // Without a look part, look defaults to NORTH. An unknown name or a vertical look gives
        // null.
        String[] parts = key.split("_");
        Direction face = Direction.byName(parts[0]);
        Direction look = parts.length > 1 ? Direction.byName(parts[1]) : Direction.NORTH;
        if (face == null || look == null || look.getAxis().isVertical()) return null;
        return of(level, from, to, face, look);
    }

    public static @Nullable ScreenShape of(String level, BlockPos from, BlockPos to, Direction face, Direction look) {
        // Both corners are inclusive, so +1 reaches the far edge: x from 2 to 4 gives x0=2, x1=5,
        // three blocks wide.
        int x0 = Math.min(from.getX(), to.getX()), x1 = Math.max(from.getX(), to.getX()) + 1;
        int y0 = Math.min(from.getY(), to.getY()), y1 = Math.max(from.getY(), to.getY()) + 1;
        int z0 = Math.min(from.getZ(), to.getZ()), z1 = Math.max(from.getZ(), to.getZ()) + 1;
        return switch (face) {
            // A wall needs the region flat along its axis, else null. The origin is the top-left
            // as seen from in front, so for north right runs toward -x.
            case NORTH -> from.getZ() != to.getZ() ? null : new ScreenShape(level,
                    new Vec3(x1, y1, z0 - OFFSET), new Vec3(x0 - x1, 0, 0), new Vec3(0, y0 - y1, 0), face);
            case SOUTH -> from.getZ() != to.getZ() ? null : new ScreenShape(level,
                    new Vec3(x0, y1, z1 + OFFSET), new Vec3(x1 - x0, 0, 0), new Vec3(0, y0 - y1, 0), face);
            case WEST -> from.getX() != to.getX() ? null : new ScreenShape(level,
                    new Vec3(x0 - OFFSET, y1, z0), new Vec3(0, 0, z1 - z0), new Vec3(0, y0 - y1, 0), face);
            case EAST -> from.getX() != to.getX() ? null : new ScreenShape(level,
                    new Vec3(x1 + OFFSET, y1, z1), new Vec3(0, 0, z0 - z1), new Vec3(0, y0 - y1, 0), face);
            case UP, DOWN -> {
                if (from.getY() != to.getY()) yield null;
                // The look direction is the picture's up (on a ceiling, seen from below, its down, so the face
                // down × right points away from the block); right is that turned clockwise seen from above.
                double y = face == Direction.UP ? y1 + OFFSET : y0 - OFFSET;
                Vec3 up = new Vec3(look.getStepX(), 0, look.getStepZ());
                Vec3 rightDir = new Vec3(-look.getStepZ(), 0, look.getStepX());
                // Look NORTH gives up (0,0,-1) and right (1,0,0), so the width comes from the x
                // extent and the height from the z extent.
                double w = Math.abs(rightDir.x) > 0 ? x1 - x0 : z1 - z0;
                double h = Math.abs(up.x) > 0 ? x1 - x0 : z1 - z0;
                Vec3 c = new Vec3((x0 + x1) / 2.0, y, (z0 + z1) / 2.0);
                Vec3 right = rightDir.scale(w);
                Vec3 down = up.scale(face == Direction.UP ? -h : h);
                // Moving from the centre back by half of right and half of down lands on the
                // top-left corner.
                yield new ScreenShape(level, c.subtract(right.scale(0.5)).subtract(down.scale(0.5)), right, down, face);
            }
        };
    }
}
