package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Plays a cosmetic effect when an entity you recently hit collapses to 0 hp.
 *
 * We watch every entity that was struck within the last five seconds and, once it
 * is dead or dying, spawn a client-side effect at its position. The death signal
 * comes from {@code isDeadOrDying()} rather than from removal, so the effect plays
 * when the death starts. With {@code playersOnly} only player victims get the effect.
 */
public final class KillEffects {
    /** How long after a hit the victim still counts as "ours". */
    private static final int REMEMBER_TICKS = 100;

    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Keyed by entity id, so a repeat hit replaces the entry and restarts its timer instead of
     * adding a second one.
     */
    private static final Map<Integer, Victim> VICTIMS = new HashMap<>();
    private static int tick;
    /**
     * Synthetic entity IDs for the client-only lightning bolt, counting down from
     * -1_000_000 to stay clear of ids sent by the server.
     */
    private static int nextBoltId = -1_000_000;

    private KillEffects() {
    }

    /** Records that the local player struck an entity. */
    public static void hit(Entity target) {
        if (target instanceof LivingEntity living) {
            // Only living entities can collapse to 0 hp. Other hits are ignored.
            VICTIMS.put(target.getId(), new Victim(living, tick));
        }
    }

    /** Watches for recorded victims to collapse and plays the configured effect at their feet. */
    public static void tick(Minecraft mc) {
        // The counter advances even with no level or the module off, keeping victim ages
        // consistent.
        tick++;
        ClientLevel level = mc.level;
        if (level == null || !Modules.killEffects.enabled()) {
            // Leaving the world or disabling the module forgets every victim, so no effect fires
            // later for old hits.
            VICTIMS.clear();
            return;
        }
        Iterator<Victim> it = VICTIMS.values().iterator();
        while (it.hasNext()) {
            Victim v = it.next();
            LivingEntity entity = v.entity();
            if (entity.isDeadOrDying()) {
                // Removed before playing, so each death plays at most once.
                it.remove();
                // Filtered after removal, so excluded victims are dropped rather than checked
                // again.
                if (Modules.killEffectsPlayersOnly.get() && !(entity instanceof Player)) {
                    continue;
                }
                play(level, entity, Modules.killEffectsStyle.index());
            } else if (tick - v.tick() > REMEMBER_TICKS || entity.isRemoved()) {
                it.remove(); // we missed this one; forget it rather than play a stale effect later
            }
        }
    }

    /** Plays one of the effects at an entity's position. */
    public static void play(ClientLevel level, Entity entity, int style) {
        // The bounding-box height places the chest-height and above-head effects.
        play(level, entity.getX(), entity.getY(), entity.getZ(), entity.getBbHeight(), style);
    }

    /** The effect itself, positioned by hand so a preview can replay it on its own dummy. */
    public static void play(ClientLevel level, double x, double y, double z, double h, int style) {

        boolean sound = Modules.killEffectsSound.get();
        switch (style) {
            case 0 -> {
                // Lightning: a visual-only bolt plus a burst of sparks.
                LightningBolt bolt = new LightningBolt(EntityTypes.LIGHTNING_BOLT, level);
                // Each bolt takes the next lower negative id.
                bolt.setId(nextBoltId--);
                bolt.setPos(x, y, z);
                bolt.setVisualOnly(true); // no hurt/damage
                bolt.setSilent(!sound);
                level.addEntity(bolt);
                // Sparks start at half the victim's height.
                burst(level, ParticleTypes.ELECTRIC_SPARK, x, y + h / 2, z, 40, 0.5);
            }
            case 1 -> {
                // Fire column: a 60-particle spiral that rises and narrows.
                for (int i = 0; i < 60; i++) {
                    // Turns 0.45 rad per particle while the radius shrinks from 0.7 to about 0.23.
                    // The column is about 2.4 blocks tall.
                    double a = i * 0.45;
                    double rad = 0.7 - i * 0.008;
                    level.addParticle(ParticleTypes.FLAME,
                            x + Mth.cos((float) a) * rad, y + i * 0.04, z + Mth.sin((float) a) * rad,
                            0, 0.03, 0);
                }
                if (sound) {
                    level.playLocalSound(x, y, z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6f, 1.2f, false);
                }
            }
            case 2 -> {
                // Hearts: a circle of heart particles above the head.
                for (int i = 0; i < 16; i++) {
                    // 16 hearts, 22.5° apart on a 0.8 radius, 0.3 above the top of the box.
                    double a = i * Math.PI * 2 / 16;
                    level.addParticle(ParticleTypes.HEART,
                            x + Math.cos(a) * 0.8, y + h + 0.3, z + Math.sin(a) * 0.8,
                            0, 0.1, 0);
                }
                if (sound) {
                    level.playLocalSound(x, y, z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.2f, false);
                }
            }
            case 3 -> {
                // Totem burst: radial bloom from chest height with a quiet totem sound.
                burst(level, ParticleTypes.TOTEM_OF_UNDYING, x, y + h / 2, z, 70, 0.6);
                if (sound) {
                    level.playLocalSound(x, y, z, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.35f, 1.3f, false);
                }
            }
            // Every style index other than 0 to 3 falls through to this effect.
            default -> {
                // Soul pillar: a widening spiral of soul-fire flames, a few floating
                // souls and a low-pitched orb pickup sound.
                for (int i = 0; i < 50; i++) {
                    double a = i * 0.5;
                    // The radius widens from 0.3 to about 0.89 over about 2.45 blocks of height.
                    double rad = 0.3 + i * 0.012;
                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                            x + Math.cos(a) * rad, y + i * 0.05, z + Math.sin(a) * rad,
                            0, 0.05, 0);
                }
                burst(level, ParticleTypes.SCULK_SOUL, x, y + h / 2, z, 12, 0.08);
                if (sound) {
                    level.playLocalSound(x, y, z, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 0.6f, false);
                }
            }
        }
    }

    /** A recently-hit entity, kept until it collapses or until it goes stale. */
    private record Victim(LivingEntity entity, int tick) {
    }

    /** Spawns a radial burst of [count] particles centred at [(cx,cy,cz)] within [spread]. */
    private static void burst(ClientLevel level, ParticleOptions type, double cx, double cy, double cz,
                              int count, double spread) {
        RandomSource r = RANDOM;
        for (int i = 0; i < count; i++) {
            double dx = (r.nextDouble() - 0.5) * spread;
            // dy spans -0.3 to 0.7 times spread, while dx and dz span ±0.5 times spread.
            double dy = (r.nextDouble() - 0.3) * spread; // slight upward bias
            double dz = (r.nextDouble() - 0.5) * spread;
            level.addParticle(type, cx, cy, cz, dx, dy, dz);
        }
    }

}
