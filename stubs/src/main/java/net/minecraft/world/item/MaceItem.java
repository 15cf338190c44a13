// Stand-in for the host game's class net.minecraft.world.item.MaceItem: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class MaceItem {
    private MaceItem() {
    }

    /** A smash attack needs a fall of more than 1.5 blocks, not flying with an elytra. */
    public static boolean canSmashAttack(LivingEntity attacker) {
        return attacker.fallDistance > 1.5 && !attacker.isFallFlying();
    }
}
