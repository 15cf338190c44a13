// Stand-in for the host game's class net.minecraft.world.entity.Entity: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/** Position, rotation and motion are kept for real; a tick applies the motion (nothing collides). */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();

    private double x, y, z;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public int tickCount;
    public double fallDistance;
    private boolean removed;
    private boolean silent;
    private boolean invisible;
    private int remainingFireTicks;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean inWater;
    private boolean underWater;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick: the old position and rotation are remembered, the motion is applied. */
    public void tick() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return PlayerTeam.formatNameForTeam(getTeam(), getName());
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public PlayerTeam getTeam() {
        return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getX(double scale) {
        return x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return z + getBbWidth() * scale;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 v) {
        setPos(v.x, v.y, v.z);
    }

    /** Moves to the place and turns, and makes it the old place too (no interpolation). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    /** Mouse look: turns by the mouse movement, 0.15 degrees a unit. */
    public void turn(double dx, double dy) {
        // Only the current rotation turns here; the game's turn also shifts yRotO and xRotO by the
        // same amount, so there a turn shows at once, while here a partial-tick read still
        // interpolates from the old angles.
        setYRot(yRot + (float) dx * 0.15F);
        setXRot(xRot + (float) dy * 0.15F);
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public float getViewYRot(float partialTick) {
        return getYRot(partialTick);
    }

    public float getViewXRot(float partialTick) {
        return getXRot(partialTick);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getXRot(partialTick), getYRot(partialTick));
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    /**
     * The pose argument is ignored, so every pose has the type's one size; the game's Player gives
     * smaller boxes and eye heights for crouching, swimming and elytra poses.
     */
    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public float getBbWidth() {
        return getDimensions(pose).width();
    }

    public float getBbHeight() {
        return getDimensions(pose).height();
    }

    public float getEyeHeight() {
        return getDimensions(pose).eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        float w = getBbWidth() / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public EntityAttachments getAttachments() {
        return type.getDimensions().attachments();
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Walks the view from the eyes block by block up to the range: the first block that is not air (water only
     *  when fluids are asked for) is hit where the view enters it; else a miss at full range. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        // Every block other than air counts here as a full cube, and only water is a fluid; the
        // game's pick clips against each block's outline shape and, with fluids asked for, against
        // any fluid, so grass or slabs are hit where their shape is.
        Vec3 eye = getEyePosition(partialTick);
        Vec3 dir = getViewVector(partialTick);
        double[] o = {eye.x, eye.y, eye.z}, d = {dir.x, dir.y, dir.z}, next = new double[3];
        int[] cell = new int[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = Mth.floor(o[i]);
            next[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : ((d[i] > 0 ? cell[i] + 1 : cell[i]) - o[i]) / d[i];
        }
        Direction face = Direction.getNearest(dir.scale(-1));
        for (double t = 0; t <= range; ) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            Block block = level == null ? Blocks.AIR : level.getBlockState(pos).getBlock();
            if (block != Blocks.AIR && (fluids || block != Blocks.WATER))
                return new BlockHitResult(eye.add(dir.scale(t)), face, pos, false);
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            int step = d[a] > 0 ? 1 : -1;
            t = next[a];
            cell[a] += step;
            next[a] += step / d[a];
            double[] n = new double[3];
            n[a] = -step;
            face = Direction.getNearest(new Vec3(n[0], n[1], n[2]));
        }
        Vec3 end = eye.add(dir.scale(range));
        return BlockHitResult.miss(end, Direction.getNearest(end.subtract(eye)), BlockPos.containing(end));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /** Host side: the entity burns for that many ticks. */
    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    /** Host side: water state. */
    public void setInWater(boolean inWater, boolean underWater) {
        this.inWater = inWater;
        this.underWater = underWater;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose p) {
        return pose == p;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean hasPassenger(Entity e) {
        return passengers.contains(e);
    }

    public boolean hasPassenger(java.util.function.Predicate<Entity> test) {
        for (Entity p : passengers)
            if (test.test(p))
                return true;
        return false;
    }

    /**
     * Callers get the live list and may change it; the game hands out an immutable list here.
     */
    public java.util.List<Entity> getPassengers() {
        return passengers;
    }

    /**
     * Always rides and returns true, with no check; the game's startRiding can refuse, for
     * instance a vehicle that takes no more passengers, and then returns false.
     */
    public boolean startRiding(Entity v) {
        if (vehicle != null)
            stopRiding();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null)
            vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound always plays under the NEUTRAL source; the game's Entity.playSound uses the
        // entity's own sound source, such as PLAYERS for a player.
        if (level != null && !silent)
            level.playLocalSound(x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch, false);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
