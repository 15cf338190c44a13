// Stand-in for the host game's class net.minecraft.world.phys.shapes.Shapes: only the members the mod calls, written from its callers.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** How far the moving box may go along the axis (at most {@code distance}) before touching one of the shapes. */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double distance) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(distance) < 1.0E-7)
                return 0.0;
            for (AABB b : shape.toAabbs())
                distance = clip(axis, moving, b, distance);
        }
        return distance;
    }

    private static double clip(Direction.Axis axis, AABB m, AABB b, double d) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis)
                continue;
            if (m.max(other) <= b.min(other) || m.min(other) >= b.max(other))
                return d;
        }
        if (d > 0 && m.max(axis) <= b.min(axis)) {
            double gap = b.min(axis) - m.max(axis);
            if (gap < d)
                return gap;
        } else if (d < 0 && m.min(axis) >= b.max(axis)) {
            double gap = b.max(axis) - m.min(axis);
            if (gap > d)
                return gap;
        }
        return d;
    }
}
