/*
 * Spawns aura particles around nearby visible players whose style reports a positive aura,
 * skipping the local player in first person. The shared tick counter, offset by each player's
 * entity id, staggers when each player's ring particle fires and where it sits on the ring. Moving
 * players also leave a trail of the same particle type behind them.
 */
package de.welrovel.client.crime.social;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side aura particles around players whose nametag style has an aura; the local
 * player only in third person.
 */
public final class NametagParticles {

    /**
     * Squared 32-block radius, so it can be compared with distanceToSqr without a square root.
     */
    private static final double RANGE_SQ = 32.0 * 32.0;
    private static final RandomSource RANDOM = RandomSource.create();
    private static int tick;

    private NametagParticles() {}

    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        // Counts only unpaused ticks with a level and player, so ring timing and angle freeze
        // while paused.
        tick++;
        for (Player p : mc.level.players()) {
            if (p.isInvisible() || p.distanceToSqr(mc.player) > RANGE_SQ) continue;
            boolean local = p == mc.player;
            if (local && mc.options.getCameraType().isFirstPerson()) continue;
            int aura = Social.styleFor(p.getUUID()).aura();
            if (aura > 0) spawn(mc, p, aura);
        }
    }

    private static void spawn(Minecraft mc, Player p, int aura) {
        ParticleOptions type = switch (aura) {
            case 1 -> ParticleTypes.ELECTRIC_SPARK;
            case 2 -> ParticleTypes.END_ROD;
            case 3 -> ParticleTypes.SMOKE;
            case 4 -> ParticleTypes.SMALL_FLAME;
            case 5 -> ParticleTypes.HEART;
            default -> ParticleTypes.SOUL_FIRE_FLAME;
        };
        // Aura 5 fires every 12 ticks and the others every 4; for example, tick 10 plus id 2 gives
        // 12, which divides by 4, so a particle spawns.
        int every = aura == 5 ? 12 : 4;
        if ((tick + p.getId()) % every == 0) {
            // The angle advances 0.35 rad per tick and is shifted by the entity id so players'
            // rings are out of phase, then wrapped into one turn.
            float angle = (tick * 0.35F + p.getId()) % (float) (Math.PI * 2.0);
            double radius = 0.6;
            double y = p.getY() + p.getBbHeight() + 0.02 + RANDOM.nextDouble() * 0.15;
            mc.level.addParticle(type,
                    p.getX() + Math.cos(angle) * radius, y, p.getZ() + Math.sin(angle) * radius,
                    0.0, aura == 5 ? 0.02 : 0.004, 0.0);
        }
        // Horizontal movement since the previous tick, taken from the xo/zo previous-position
        // fields.
        double dx = p.getX() - p.xo;
        double dz = p.getZ() - p.zo;
        // The 0.004 threshold on the squared step is about 0.063 blocks per tick; the trail spawns
        // on even ticks only and never for aura 5.
        if (dx * dx + dz * dz > 0.004 && tick % 2 == 0 && aura != 5) {
            // Placed two steps behind the previous position, jittered by ±0.15 blocks sideways and
            // 0.3 to 1.5 blocks up.
            mc.level.addParticle(type,
                    p.xo - dx * 2.0 + (RANDOM.nextDouble() - 0.5) * 0.3,
                    p.getY() + 0.3 + RANDOM.nextDouble() * 1.2,
                    p.zo - dz * 2.0 + (RANDOM.nextDouble() - 0.5) * 0.3,
                    0.0, 0.01, 0.0);
        }
    }
}
