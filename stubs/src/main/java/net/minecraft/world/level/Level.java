// Stand-in for the host game's class net.minecraft.world.level.Level: only the members the mod calls, written from its callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

/**
 * A level of the blocks set in it (all but air and water are full cubes that collide): its entities,
 * its clock and its scoreboard are kept; particles and sounds are recorded, not shown or played.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));

    private static final Holder<Biome> PLAINS = new Holder.Reference<>(
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome")),
                    Identifier.withDefaultNamespace("plains")), new Biome());

    /** A particle or sound the level was asked for, with the game time it was made (host side, for inspection). */
    public record Effect(String what, double x, double y, double z, long time) {
    }

    private final boolean clientSide;
    private ResourceKey<Level> dimension = OVERWORLD;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private long gameTime;
    private long clockTime;
    private float rainLevel;
    public final List<Effect> effects = new ArrayList<>();
    /** Host side: the block entities placed in the level (none here unless the host places one). */
    public final List<BlockEntity> blockEntities = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Host side: the dimension the level is. */
    public void setDimension(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getOverworldClockTime() {
        return clockTime;
    }

    /** Host side: one game tick passes (entities tick, removed ones go). */
    public void tickTime() {
        gameTime++;
        clockTime++;
        for (Entity e : entitiesForRendering()) e.tick();
    }

    public void setClockTime(long time) {
        this.clockTime = time;
    }

    /** How hard it rains (0..1). */
    public float getRainLevel(float partialTick) {
        // partialTick is ignored in this stub. Minecraft interpolates between the previous tick's
        // rain level and the current one by partialTick.
        return rainLevel;
    }

    /** Host side: the server sets the rain. */
    public void setRainLevel(float rainLevel) {
        this.rainLevel = Math.clamp(rainLevel, 0f, 1f);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    /**
     * Spectators are included here. Minecraft's getEntities(Entity, AABB) leaves them out.
     */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box))
                out.add(e);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity e : entities.values())
            if (e instanceof Player p && p.getUUID().equals(id))
                return p;
        return null;
    }

    /** Host side: the blocks set in this level; everywhere else is air. */
    private final Map<BlockPos, BlockState> blocks = new java.util.HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored in this stub, which never updates neighbours and always returns
        // true. Minecraft returns false when the block could not be set.
        blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
        return true;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Every position gives plains in this stub; Minecraft gives the biome at that position.
        return PLAINS;
    }

    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            AABB cube = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            if (state.getBlock() != Blocks.AIR && state.getBlock() != Blocks.WATER && cube.intersects(box))
                shapes.add(Shapes.create(cube));
        });
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Only block collisions are checked here. Minecraft's noCollision also counts colliding
        // entities and the world border.
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        effects.add(new Effect("particle " + particle.getType(), x, y, z, gameTime));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        effects.add(new Effect("sound " + sound.location(), x, y, z, gameTime));
    }
}
