// Stand-in for the host game's class net.minecraft.world.item.component.PiercingWeapon: only the members the mod calls, written from its callers.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public record PiercingWeapon(boolean dealsKnockback, boolean dismounts) {
    /** A piercing attack hits living entities other than the attacker that are alive. */
    public static boolean canHitEntity(Entity attacker, Entity target) {
        return target != attacker && target instanceof LivingEntity && target.isAlive();
    }
}
