package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import java.util.Set;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * FPS Mode - an optimisation preset.
 *
 * While active it forces cheaper graphics settings (optionally clouds off, no chunk
 * fade, fewer particles) and drops far-away entities and block entities.
 */
public final class FpsMode {
    /**
     * These effects stay visible even when particles are set to none.
     */
    private static final Set<ParticleType<?>> COMBAT = Set.of(ParticleTypes.CRIT,
            ParticleTypes.ENCHANTED_HIT, ParticleTypes.SWEEP_ATTACK,
            ParticleTypes.DAMAGE_INDICATOR, ParticleTypes.TOTEM_OF_UNDYING);
    private static final double NEAR_PARTICLES = 16.0;

    private FpsMode() {
    }

    public static boolean on() {
        // Reads as off while the module object does not exist yet.
        return Modules.fpsMode != null && Modules.fpsMode.enabled();
    }

    /**
     * True when an entity should not be rendered in FPS Mode. Players, any
     * projectile and entities carrying a player are always kept.
     */
    public static boolean skipEntity(Entity entity, double camX, double camY, double camZ) {
        // Players, projectiles and mounts carrying a player are never hidden, whatever the
        // distance.
        if (!on() || entity instanceof Player || entity instanceof Projectile
                || entity.hasPassenger(p -> p instanceof Player)) {
            return false;
        }
        double max = Modules.fpsModeEntities.get();
        if (entity instanceof ItemEntity || entity instanceof ExperienceOrb) {
            max *= 0.5; // dropped items and XP orbs are hidden at half the distance
        }
        // Compares squared distances. With a setting of 64, mobs are hidden beyond 64 blocks and
        // items or orbs beyond 32, since 32² is 1024.
        return entity.distanceToSqr(camX, camY, camZ) > max * max;
    }

    /** True when a block-entity renderer should be skipped in FPS Mode. */
    public static boolean skipBlockEntity(BlockEntity blockEntity, Vec3 camera) {
        if (!on() || blockEntity instanceof PistonMovingBlockEntity
                || blockEntity instanceof TheEndPortalBlockEntity) {
            return false; // moving blocks and end portals are always kept
        }
        double max = Modules.fpsModeBlockEntities.get();
        // Distance is taken from the block's centre. Anything not strictly closer than max is
        // skipped.
        return !Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(camera, max);
    }

    /** True when a particle effect should be dropped before it is created. Fireworks and
     * combat particles always stay visible. */
    public static boolean skipParticle(ParticleOptions options, double x, double y, double z) {
        // The type test comes before the mode test, so these types survive every particle setting.
        if (options.getType() == ParticleTypes.FIREWORK || COMBAT.contains(options.getType())) {
            return false;
        }
        return skipAt(x, y, z);
    }

    /** Particle rule by position: off, only near the camera, or none at all. */
    public static boolean skipAt(double x, double y, double z) {
        // Index 0 skips nothing and index 2 skips everything. Any other index keeps only particles
        // within 16 blocks of the camera.
        if (!on() || Modules.fpsModeParticles.index() == 0) {
            return false;
        }
        if (Modules.fpsModeParticles.index() == 2) {
            return true;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        return camera.distanceToSqr(x, y, z) > NEAR_PARTICLES * NEAR_PARTICLES;
    }

    /** Lowers non-essential render options while the preset is enabled. */
    public static void apply(OptionsRenderState state) {
        if (!on()) {
            return;
        }
        if (Modules.fpsModeClouds.get()) {
            state.cloudStatus = CloudStatus.OFF;
        }
        // Chunk fade-in is always removed while the preset is on. Clouds are removed only if that
        // option is set.
        state.chunkSectionFadeInTime = 0.0;
    }
}
