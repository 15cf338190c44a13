// Stand-in for the host game's class net.minecraft.world.entity.projectile.ProjectileUtil: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entities the view ray from the eye crosses between the range's ends, each with the point
     * where the ray enters its box. No blocks exist here, so the result is always the right side.
     */
    public static Either<BlockHitResult, Collection<EntityHitResult>> getHitEntitiesAlong(Entity attacker,
            AttackRange range, Predicate<Entity> filter, ClipContext.Block block) {
        // The block argument goes unused. The game traces the ray against blocks too and can
        // return a block hit on the left.
        Vec3 eye = attacker.getEyePosition();
        Vec3 dir = attacker.getLookAngle();
        Vec3 from = eye.add(dir.scale(range.minRange()));
        Vec3 to = eye.add(dir.scale(range.maxRange()));
        List<EntityHitResult> hits = new ArrayList<>();
        if (attacker.level() != null)
            for (Entity e : attacker.level().getEntities(attacker, new AABB(from, to).inflate(1.0))) {
                if (!filter.test(e))
                    continue;
                Vec3 at = clip(e.getBoundingBox(), from, to);
                if (at != null)
                    hits.add(new EntityHitResult(e, at));
            }
        return Either.right(hits);
    }

    private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double t0 = 0, t1 = 1;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {b.minX, b.minY, b.minZ};
        double[] max = {b.maxX, b.maxY, b.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i])
                    return null;
                continue;
            }
            double a = (min[i] - o[i]) / d[i], c = (max[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, c));
            t1 = Math.min(t1, Math.max(a, c));
            if (t0 > t1)
                return null;
        }
        return from.lerp(to, t0);
    }
}
