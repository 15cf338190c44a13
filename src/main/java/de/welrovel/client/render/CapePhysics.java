/*
 * Simulates each player's cape as a chain of points and keeps the state in SIMS, keyed by entity
 * id, between tick and points. tick creates, steps or prunes one simulation per player in the
 * level. step turns the player's movement into a push on the top point and then runs simulate, so
 * the rest of the chain follows under gravity, spacing constraints, clipping limits and bend
 * limits before everything is shifted so the anchor sits at the origin again. points later blends
 * previous and current positions by partial tick and rotates them into the sideways, drop and back
 * offsets the cloak renderer reads.
 */
package de.welrovel.client.render;

import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarState;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Cape cloth simulation (stick/point model, Verlet-style): a 17-point chain per
 * player, simulated client-side from the player's world motion.
 *
 * Points live in cloak-local space (origin at the cloak top); the cloak renderer
 * reads them back as quad deltas.
 */
public final class CapePhysics {

    /**
     * Chain length in points; spacing constraints keep neighbours one unit apart, so the chain is
     * about sixteen units long.
     */
    static final int POINTS = 17;

    /**
     * Number of tail-to-anchor constraint sweeps per simulate call; more sweeps bring the spacing
     * closer to one unit.
     */
    private static final int ITERATIONS = 3;

    /**
     * Largest angle, in degrees, allowed at point i-1 between the directions to points i and i+1
     * in the x-y plane.
     */
    private static final float MAX_BEND = 20.0f;

    /**
     * Filled and pruned by tick, read by points; an entity with no entry gets no deformed
     * geometry.
     */
    private static final Map<Integer, Sim> SIMS = new HashMap<>();

    private CapePhysics() {
    }

    private static final class Sim {

        /**
         * Current positions in cloak-local space; index 0 is the anchor at the cloak top, and the
         * chain hangs toward negative x.
         */
        final float[] x = new float[POINTS];

        final float[] y = new float[POINTS];

        final float[] z = new float[POINTS];

        /**
         * Positions from before the latest step, which points blends with the current ones by
         * partial tick.
         */
        final float[] prevX = new float[POINTS];

        final float[] prevY = new float[POINTS];

        final float[] prevZ = new float[POINTS];

        /**
         * Scratch unit vector written by direction and read right after by separate and the
         * rebuild loop; it is zero when the two points coincide.
         */
        float dirX;

        float dirY;

        float dirZ;

        /**
         * Crouch state from the previous step, used to catch the first step of a crouch.
         */
        boolean sneaking;

        /**
         * Player position at the previous step, used to measure movement and to detect teleports.
         */
        double lastX;

        double lastY;

        double lastZ;

        /**
         * Game time of the latest step; tick prunes sims not seen for more than 100 ticks.
         */
        int seen;

        Sim(Player player) {
            this.reset(player);
        }

        /**
         * Lays the chain out straight with point i at (-i, -0.2i, 0); previous positions match, so
         * nothing is interpolated. Example: point 5 starts at (-5, -1, 0).
         */
        void reset(Player player) {
            for (int i = 0; i < POINTS; i++) {
                this.x[i] = this.prevX[i] = -i;
                this.y[i] = this.prevY[i] = -i * 0.2f;
                this.z[i] = this.prevZ[i] = 0.0f;
            }

            this.lastX = player.getX();
            this.lastY = player.getY();
            this.lastZ = player.getZ();
        }

        /**
         * Moves only the anchor, saving its old position first; the other points react in
         * simulate.
         */
        void move(float dx, float dy, float dz) {
            this.prevX[0] = this.x[0];
            this.prevY[0] = this.y[0];
            this.prevZ[0] = this.z[0];
            this.x[0] += dx;
            this.y[0] += dy;
            this.z[0] += dz;
        }

        /**
         * Order matters: gravity drop, clipping limits, spacing sweeps, a second self-clip pass,
         * bend limits, a rebuild at exact unit spacing, then re-anchoring.
         */
        void simulate(float gravity) {
            // Example: with gravity 25 each non-anchor point drops 1.25 units per call.
            float drop = gravity * 0.05f;

            for (int i = 1; i < POINTS; i++) {
                // Previous positions are taken before the drop, so the drop and every later
                // correction show up when points interpolates.
                this.prevX[i] = this.x[i];
                this.prevY[i] = this.y[i];
                this.prevZ[i] = this.z[i];
                this.y[i] -= drop;
            }

            this.preventClipping();
            this.preventSelfClipping(32);

            // Each sweep runs from the tail toward the anchor and pulls each neighbour pair toward
            // unit spacing; separate never moves point 0.
            for (int iter = 0; iter < ITERATIONS; iter++) {
                for (int i = POINTS - 2; i >= 0; i--) {
                    this.direction(i, i + 1);
                    this.separate(i, i + 1);
                }
            }

            this.preventSelfClipping(32);

            // Covers points 1 through 14; each call may overwrite point i + 1 through swing.
            for (int i = 1; i < POINTS - 2; i++) {
                this.preventHardBend(i);
            }

            // Rebuilds outward from the anchor, putting each point exactly one unit from its
            // predecessor along the current direction; coincident points get a zero direction and
            // stack together.
            for (int i = 0; i < POINTS - 1; i++) {
                this.direction(i, i + 1);
                this.x[i + 1] = this.x[i] - this.dirX;
                this.y[i + 1] = this.y[i] - this.dirY;
                this.z[i + 1] = this.z[i] - this.dirZ;
            }

            // Re-anchor: the top of the cloak follows the player.
            float baseX = this.x[0];
            float baseY = this.y[0];
            float baseZ = this.z[0];

            // Previous positions shift by the same base, so the anchor ends at the origin and
            // keeps its last move for interpolation. Example: an anchor move of 2 in x leaves x[0]
            // = 0 and prevX[0] = -2.
            for (int i = 0; i < POINTS; i++) {
                this.x[i] -= baseX;
                this.y[i] -= baseY;
                this.z[i] -= baseZ;
                this.prevX[i] -= baseX;
                this.prevY[i] -= baseY;
                this.prevZ[i] -= baseZ;
            }
        }

        /**
         * Keeps every point off the positive-x side of the anchor and limits its z spread to
         * 5·(i/17)², which grows toward the tail: about 0.017 at point 1 and about 4.43 at point
         * 16.
         */
        private void preventClipping() {
            for (int i = 1; i < POINTS; i++) {
                if (this.x[i] - this.x[0] > 0.0f) {
                    this.x[i] = this.x[0];
                }

                float length = i / (float) POINTS;
                float limit = length * length * 5.0f;
                float behind = this.z[0] - this.z[i];

                if (behind > limit) {
                    this.z[i] = this.z[0] - limit;
                }

                if (behind < -limit) {
                    this.z[i] = this.z[0] + limit;
                }
            }
        }

        /**
         * Repeats full pair sweeps while any overlap remains, but runs counts separations rather
         * than sweeps, so no new sweep starts once 32 separations have been made in total.
         */
        private void preventSelfClipping(int maxRuns) {
            int runs = 0;
            boolean clipping;

            do {
                clipping = false;

                for (int i = 0; i < POINTS; i++) {
                    for (int k = i + 1; k < POINTS; k++) {
                        float dx = this.x[i] - this.x[k];
                        float dy = this.y[i] - this.y[k];
                        float dz = this.z[i] - this.z[k];

                        // A squared distance below 0.99 counts as an overlap, so neighbours at
                        // exact unit spacing (squared distance 1) are left alone.
                        if (dx * dx + dy * dy + dz * dz < 0.99f) {
                            clipping = true;
                            runs++;
                            this.direction(i, k);
                            this.separate(i, k);
                        }
                    }
                }
            } while (clipping && runs < maxRuns);
        }

        /**
         * The angle comes from atan2 of the cross and dot products, and z is ignored; a straight
         * chain gives 0, so nothing changes.
         */
        private void preventHardBend(int i) {
            float abX = this.x[i - 1] - this.x[i];
            float abY = this.y[i - 1] - this.y[i];
            float cbX = this.x[i - 1] - this.x[i + 1];
            float cbY = this.y[i - 1] - this.y[i + 1];

            // Beyond ±MAX_BEND, swing re-places point i + 1 with a fixed 40-degree turn of the
            // same sign.
            float angle = (float) Math.toDegrees(Math.atan2(abX * cbY - abY * cbX, abX * cbX + abY * cbY));

            if (angle < -MAX_BEND) {
                this.swing(i, -40.0f);
            }

            if (angle > MAX_BEND) {
                this.swing(i, 40.0f);
            }
        }

        /**
         * Places point i + 1 by rotating the segment from i-1 to i by the given degrees in the x-y
         * plane and adding it at i, keeping that segment's z offset.
         */
        private void swing(int i, float angle) {
            float offX = this.x[i] - this.x[i - 1];
            float offY = this.y[i] - this.y[i - 1];
            float offZ = this.z[i] - this.z[i - 1];
            float rad = angle * (float) (Math.PI / 180.0);

            this.x[i + 1] = Mth.cos(rad) * offX - Mth.sin(rad) * offY + this.x[i];
            this.y[i + 1] = Mth.sin(rad) * offX + Mth.cos(rad) * offY + this.y[i];
            this.z[i + 1] = offZ + this.z[i];
        }

        /**
         * Uses the direction from the last direction call, which must be for the same pair. Both
         * points are set half a unit from their midpoint, giving unit spacing; a zero direction
         * collapses both onto the midpoint.
         */
        private void separate(int i, int k) {
            float midX = (this.x[i] + this.x[k]) / 2.0f;
            float midY = (this.y[i] + this.y[k]) / 2.0f;
            float midZ = (this.z[i] + this.z[k]) / 2.0f;

            // When the pair includes the anchor, only k moves, so spacing d becomes (d + 1) / 2.
            // Example: 3 becomes 2, then 1.5, approaching 1 over the iterations.
            if (i != 0) {
                this.x[i] = midX + this.dirX / 2.0f;
                this.y[i] = midY + this.dirY / 2.0f;
                this.z[i] = midZ + this.dirZ / 2.0f;
            }

            this.x[k] = midX - this.dirX / 2.0f;
            this.y[k] = midY - this.dirY / 2.0f;
            this.z[k] = midZ - this.dirZ / 2.0f;
        }

        /**
         * Stores the unit vector pointing from k to i.
         */
        private void direction(int i, int k) {
            this.dirX = this.x[i] - this.x[k];
            this.dirY = this.y[i] - this.y[k];
            this.dirZ = this.z[i] - this.z[k];

            float length = Mth.sqrt(this.dirX * this.dirX + this.dirY * this.dirY + this.dirZ * this.dirZ);

            // Below 1e-4 the vector is zeroed instead of divided by a near-zero length.
            if (length < 1.0E-4f) {
                this.dirX = this.dirY = this.dirZ = 0.0f;
            } else {
                this.dirX /= length;
                this.dirY /= length;
                this.dirZ /= length;
            }
        }
    }

    /**
     * Clearing SIMS when there is no level, the cape is disabled or wavyMode is not 0 makes every
     * cape restart from rest once the effect resumes.
     */
    public static void tick(Minecraft mc) {
        if (mc.level == null || !WavyCape.enabled() || Modules.wavyMode.index() != 0) {
            SIMS.clear();
            return;
        }

        // Game time is cast to int; it only stamps seen and feeds the age check below.
        int now = (int) mc.level.getGameTime();

        for (Player player : mc.level.players()) {
            // A new Sim starts at rest from the player's current position.
            Sim sim = SIMS.computeIfAbsent(player.getId(), id -> new Sim(player));
            step(sim, player, now);
        }

        // Pruning starts only when the map holds more than eight entries beyond the player count.
        // Example: with 5 players it begins at 14 sims and drops those older than 100 ticks.
        if (SIMS.size() > mc.level.players().size() + 8) {
            SIMS.values().removeIf(sim -> now - sim.seen > 100);
        }
    }

    /**
     * Turns the player's movement since the previous step into an anchor push, then simulates the
     * chain.
     */
    private static void step(Sim sim, Player player, int now) {
        sim.seen = now;

        double movedX = player.getX() - sim.lastX;
        double movedY = player.getY() - sim.lastY;
        double movedZ = player.getZ() - sim.lastZ;
        sim.lastX = player.getX();
        sim.lastY = player.getY();
        sim.lastZ = player.getZ();

        // A squared distance above 16 means a move of more than 4 blocks since the last step.
        if (movedX * movedX + movedY * movedY + movedZ * movedZ > 16.0) {
            // Teleported — snap the chain rather than whip it across the map.
            sim.reset(player);
            return;
        }

        // Settings are percentages: strength 100 gives 1.0, and gravity 100 gives 25.
        float strength = Modules.wavyStrength.get() / 100.0f;
        float gravity = 25.0f * Modules.wavyGravity.get() / 100.0f;
        float vertical = 6.0f;
        float strafe = 2.0f;

        // Under water, vertical motion counts double and gravity drops to a tenth, for example 25
        // becomes 2.5.
        if (player.isUnderWater()) {
            vertical *= 2.0f;
            gravity /= 10.0f;
        }

        // Where the cloak actually sits on the body (horizontal component only).
        double cloakX = player.getX();
        double cloakZ = player.getZ();

        if (player instanceof AbstractClientPlayer abstractClientPlayer) {
            ClientAvatarState avatarState = abstractClientPlayer.avatarState();
            cloakX = avatarState.getInterpolatedCloakX(1.0f);
            cloakZ = avatarState.getInterpolatedCloakZ(1.0f);
        }

        float bodyYawRadians = player.yBodyRot * (float) (Math.PI / 180.0);
        // Projects the horizontal gap between the interpolated cloak position and the player onto
        // an axis taken from the body yaw, so a cloak lagging behind the body pushes the anchor
        // along x.
        double cloakPush = (cloakX - player.getX()) * Mth.sin(bodyYawRadians)
                - (cloakZ - player.getZ()) * Mth.cos(bodyYawRadians);

        // Shoved forward when falling.
        double fall = Mth.clamp((player.yo - player.getY()) * 10.0, 0.0, 1.0);

        // Rotates this tick's horizontal movement by the negated head yaw to get the sideways
        // component, which becomes z motion.
        float yawRadians = -player.getYRot() * (float) (Math.PI / 180.0);
        float sideways = Mth.cos(yawRadians) * (float) (player.getX() - player.xo)
                - Mth.sin(yawRadians) * (float) (player.getZ() - player.zo);

        boolean sneaking = player.isCrouching();
        // This is true only on the first step of a crouch and adds a one-time kick of 3 in x and 1
        // in y.
        boolean became = sneaking && !sim.sneaking;

        // The fall term is the drop since the previous tick times 10, clamped to 0..1; for
        // example, a 0.05 drop gives 0.5, and rising gives 0.
        float moveX = (float) (cloakPush + fall) * strength + (became ? 3 : 0);
        float moveY = (float) ((player.getY() - player.yo) * vertical) * strength + (became ? 1 : 0);
        float moveZ = -sideways * strafe * strength;

        // Stored after the crouch check above so the next step compares against this one.
        sim.sneaking = sneaking;
        sim.move(moveX, moveY, moveZ);
        sim.simulate(gravity);
    }

    /**
     * Deformed quad geometry for one cape face.
     *
     * @param entityId    entity whose cloak is being rendered
     * @param partialTick interpolation
     * @return {sideways offsets, drops, back offsets}, each {@link #POINTS} long, or
     *         {@code null} when there is no simulation for this entity.
     */
    static float[][] points(int entityId, float partialTick) {
        Sim sim = SIMS.get(entityId);
        if (sim == null) {
            return null;
        }

        boolean waves = Modules.wavyWind.get();
        // Cycles through 0..359 every 1080 ms and shifts the wave phase along the chain over time.
        long time = (System.currentTimeMillis() / 3L) % 360L;

        // The interpolated anchor is subtracted from each point, so every output is relative to
        // the cloak top.
        float baseX = Mth.lerp(partialTick, sim.prevX[0], sim.x[0]);
        float baseY = Mth.lerp(partialTick, sim.prevY[0], sim.y[0]);
        float baseZ = Mth.lerp(partialTick, sim.prevZ[0], sim.z[0]);

        float[] outX = new float[POINTS];
        float[] outY = new float[POINTS];
        float[] outZ = new float[POINTS];

        for (int i = 0; i < POINTS; i++) {
            float relX = Mth.lerp(partialTick, sim.prevX[i], sim.x[i]);
            float relY = Mth.lerp(partialTick, sim.prevY[i], sim.y[i]);
            float relZ = Mth.lerp(partialTick, sim.prevZ[i], sim.z[i]);

            // dx clamped at 0.
            float dx = Math.max(0.0f, baseX - relX);
            float dy = baseY - relY;
            float dz = baseZ - relZ;

            // The base tilt is 6 degrees. With wind on, it sways by ±3 degrees, and the phase
            // advances 22.5 degrees per point, so points 0 and 15 are 337.5 degrees apart.
            float angle = 6.0f;

            if (waves) {
                angle += (float) Math.sin(Math.toRadians((i + 1) / (float) (POINTS - 1) * 360.0f - time)) * 3.0f;
            }

            float radians = angle * (float) (Math.PI / 180.0);
            // Rotating (dx, dy) by the tilt mixes drop into back distance; back is then clamped so
            // it never goes negative.
            float down = dy * Mth.cos(radians) - dx * Mth.sin(radians);
            float back = dx * Mth.cos(radians) + dy * Mth.sin(radians);

            // The simulation's z becomes the sideways output, so strafing sways the cape sideways.
            outX[i] = dz;
            outY[i] = down;
            outZ[i] = Math.max(0.0f, back);
        }

        return new float[][]{outX, outY, outZ};
    }
}
