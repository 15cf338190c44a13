package de.welrovel.client.cosmetic;

import de.welrovel.client.render.Colors;
import de.welrovel.client.render.VoxelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Procedural voxel generation for cosmetics: wings, gear and effects. Models
 * are authored in a canvas where up is -y.
 */
public final class Models {

    private Models() {
    }

    // --- Feathered wing: layered quill strokes ---------------------------------

    /**
     * A feathered wing: quills fanning out along a curved shoulder bone, covert
     * plumage over the quill roots, and the bone itself drawn on top.
     */
    public static VoxelModel featherWing(FeatherStyle style) {
        VoxelModel m = new VoxelModel(0.55F);
        float w = 30, h = 26;
        int quills = 13;
        for (int i = 0; i < quills; i++) {
            // s runs from 0.038 to 0.962 and never reaches 0 or 1.
            float s = (i + 0.5F) / quills; // 0 = near body, 1 = wing tip
            float bx = w * s;
            float by = boneY(s, h);
            // quill angle flattens from about 100 to 18 degrees along the bone
            double angle = Math.toRadians(100 - 82 * Math.pow(s, 1.25));
            // Length grows from 0.62h to 1.12h. Only the last quill (s≈0.962) passes the 0.9 test.
            // It comes out at about 26.3 instead of 28.6.
            float len = (h * (0.62F + 0.5F * s)) * (s > 0.9F ? 0.92F : 1F);
            float ex = bx + (float) Math.cos(angle) * len;
            float ey = by + (float) Math.sin(angle) * len;
            float shadeF = (i % 2 == 0) ? 1.0F : 0.84F; // alternate for depth
            stroke(m, bx, by, ex, ey, 0, 2, 3.2F, 1.2F, (u, v) -> {
                int c = Colors.gradient(style.base, style.mid, style.tip, u);
                if (Math.abs(v) < 0.2F) c = Colors.shade(c, 1.15F); // quill spine
                return Colors.withAlpha(Colors.shade(c, shadeF), style.alpha);
            }, style.glowTips ? (u, v) -> u > 0.82F : null);
        }
        // covert plumage over the quill roots
        int coverts = 10;
        for (int i = 0; i < coverts; i++) {
            // s spans 0.03 to 0.93, and bx is scaled by 0.95, so the coverts stop short of the
            // wing tip.
            float s = (i + 0.3F) / coverts;
            float bx = w * s * 0.95F;
            float by = boneY(s, h);
            double angle = Math.toRadians(95 - 50 * s);
            float len = h * 0.36F;
            float shadeF = (i % 2 == 0) ? 1.05F : 0.92F;
            stroke(m, bx, by, bx + (float) Math.cos(angle) * len, by + (float) Math.sin(angle) * len,
                    0, 3, 3.6F, 1.6F, (u, v) -> Colors.withAlpha(
                    Colors.shade(Colors.lerp(style.covert, style.base, u * 0.6F), shadeF), style.alpha), null);
        }
        // shoulder bone along the curve, drawn after the feathers
        for (int i = 0; i < 24; i++) {
            // Neighbouring segments share endpoints, so the 24 pieces trace one unbroken curve
            // that tapers toward the tip.
            float s0 = i / 24F, s1 = (i + 1) / 24F;
            // Alpha is fixed at 255, so the bone stays opaque whatever style.alpha is.
            stroke(m, w * s0, boneY(s0, h), w * s1, boneY(s1, h), 0, 3,
                    2.6F - s0, 2.4F - s1, (u, v) -> Colors.withAlpha(Colors.shade(style.covert, 1.1F), 255), null);
        }
        return m;
    }

    private static float boneY(float s, float h) {
        // Negative is up. s=0 gives 0 and s=1 gives -0.434h, about -11.3 for h=26. At s=0.5 the
        // value is about -9.4.
        return (float) (-h * 0.62F * Math.pow(s, 0.55) * (1 - 0.3F * s));
    }

    // --- Membrane wing (bat) ---------------------------------------------------

    /**
     * A membrane wing: a rasterised polygon spanning the shoulder, a wrist
     * joint and four finger tips, with veins and bones stroked over it.
     */
    public static VoxelModel batWing(int membraneInner, int membraneOuter, int bone, int vein) {
        VoxelModel m = new VoxelModel(0.55F);
        float w = 32, h = 26;
        float[] wrist = {w * 0.38F, -h * 0.55F};
        float[][] tips = {
                {w, -h * 0.62F}, {w * 0.93F, h * 0.12F}, {w * 0.66F, h * 0.42F}, {w * 0.34F, h * 0.52F}
        };
        float[] rootBottom = {0, h * 0.3F};
        // membrane outline (shoulder at the origin anchors the root)
        List<float[]> poly = new ArrayList<>();
        poly.add(new float[]{0, 0});
        poly.add(wrist);
        for (int i = 0; i < tips.length; i++) {
            // between two tips the edge dips inward toward the wrist
            poly.add(tips[i]);
            // After the last tip the outline dips toward rootBottom, closing the membrane back to
            // the body.
            float[] next = i + 1 < tips.length ? tips[i + 1] : rootBottom;
            float mx = (tips[i][0] + next[0]) / 2F, my = (tips[i][1] + next[1]) / 2F;
            // The dip sits 22% of the way from the midpoint of two tips toward the wrist, giving
            // the scalloped edge.
            poly.add(new float[]{mx + (wrist[0] - mx) * 0.22F, my + (wrist[1] - my) * 0.22F});
        }
        poly.add(rootBottom);
        // fill: shaded from inner to outer colour by distance from the wrist
        float maxDist = 0;
        for (float[] t : tips) {
            // maxDist is the farthest tip from the wrist (about 27.9 here). It makes d about 0 at
            // the wrist and about 1 at that tip.
            maxDist = Math.max(maxDist, dist(t, wrist));
        }
        // The scan box, x 0..33 and y -27..27, encloses every outline point.
        for (int x = 0; x <= (int) w + 1; x++) {
            for (int y = (int) -h - 1; y <= (int) h + 1; y++) {
                if (!inside(poly, x, y)) {
                    continue;
                }
                float d = dist(new float[]{x, y}, wrist) / maxDist;
                int c = Colors.lerp(membraneInner, membraneOuter, d);
                m.set(x, y, 0, c);
            }
        }
        // glowing veins from the wrist toward the dips between tips
        for (int i = 0; i < tips.length; i++) {
            float[] next = i + 1 < tips.length ? tips[i + 1] : rootBottom;
            float mx = (tips[i][0] + next[0]) / 2F, my = (tips[i][1] + next[1]) / 2F;
            // Veins end 30% of the way toward the wrist, which is past the 22% dip, so they stop
            // inside the membrane.
            float ex = mx + (wrist[0] - mx) * 0.3F, ey = my + (wrist[1] - my) * 0.3F;
            stroke(m, wrist[0], wrist[1], ex, ey, 0, 1, 0.9F, 0.5F, (u, v) -> vein, (u, v) -> true);
        }
        // bones: arm to the wrist, fingers to each tip, and the wrist claw
        stroke(m, 0, 0, wrist[0], wrist[1], -1, 3, 2.8F, 2.2F,
                (u, v) -> Colors.shade(bone, 1.0F + 0.3F * (1 - Math.abs(v))), null);
        for (float[] t : tips) {
            stroke(m, wrist[0], wrist[1], t[0], t[1], -1, 2, 1.8F, 0.9F,
                    (u, v) -> Colors.shade(bone, 1.0F + 0.3F * (1 - Math.abs(v))), null);
        }
        // The claw points up and toward the body from the wrist, because up is -y.
        stroke(m, wrist[0], wrist[1], wrist[0] - 1.5F, wrist[1] - 3.5F, -1, 2, 1.6F, 0.6F,
                (u, v) -> Colors.lerp(0xFF2A2233, 0xFFE8E0F0, u), null);
        return m;
    }

    // --- Crystal shard wing ----------------------------------------------------

    public static VoxelModel shardWing(int core, int mid, int edge, int alpha) {
        VoxelModel m = new VoxelModel(0.5F);
        int shards = 9;
        for (int i = 0; i < shards; i++) {
            // s runs from 0 to 1, so shards must stay above 1.
            float s = (float) i / (shards - 1);
            double angle = Math.toRadians(-58 + 118 * s);
            // Length falls from 30 at s=0 to 13.5 at s=1. Odd shards are 4 shorter, which staggers
            // the tips.
            float len = 30 * (1.0F - 0.55F * (float) Math.pow(s, 1.4)) + (i % 2 == 0 ? 0 : -4);
            float ex = (float) Math.cos(angle) * len;
            float ey = (float) Math.sin(angle) * len;
            // Shards start 3 units out along their own direction, leaving room for the root
            // crystal.
            float sx = (float) Math.cos(angle) * 3, sy = (float) Math.sin(angle) * 3;
            // faceted shard: two-tone crystal with a glowing core line
            stroke(m, sx, sy, sx + (ex - sx) * 0.35F, sy + (ey - sy) * 0.35F, 0, 2, 1.5F, 5.0F - 1.5F * s,
                    (u, v) -> Colors.withAlpha(Colors.gradient(core, mid, edge,
                            Math.abs(v) * 0.8F + u * 0.1F), alpha), (u, v) -> Math.abs(v) < 0.3F);
            // Both halves meet at 35% of the length with the same width (5 - 1.5s). The inner half
            // widens from 1.5 to that width and the outer half narrows to 0.6.
            stroke(m, sx + (ex - sx) * 0.35F, sy + (ey - sy) * 0.35F, ex, ey, 0, 2, 5.0F - 1.5F * s, 0.6F,
                    (u, v) -> Colors.withAlpha(Colors.gradient(core, mid, edge,
                            Math.abs(v) * 0.7F + u * 0.35F), alpha), (u, v) -> Math.abs(v) < 0.3F || u > 0.9F);
        }
        // root crystal base bridging to the shoulder
        for (int x = -1; x <= 3; x++) {
            for (int y = -2; y <= 2; y++) {
                // Points within radius √6 (about 2.45), clipped to x ≥ -1, form a two-layer base
                // with edge colour behind.
                if (x * x + y * y <= 6) {
                    m.set(x, y, 0, Colors.withAlpha(mid, 255));
                    m.set(x, y, 1, Colors.withAlpha(edge, 255));
                }
            }
        }
        return m;
    }

    // --- Halo ------------------------------------------------------------------

    public static VoxelModel halo(int c0, int c1) {
        VoxelModel m = new VoxelModel(0.4F);
        float r = 12.5F;
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            // sin(3θ) gives three colour cycles per turn.
            float shimmer = (float) (0.5 + 0.5 * Math.sin(rad * 3));
            int color = Colors.lerp(c0, c1, shimmer);
            for (float dr = -1.2F; dr <= 1.2F; dr += 0.6F) {
                int x = Math.round((float) Math.cos(rad) * (r + dr));
                int z = Math.round((float) Math.sin(rad) * (r + dr));
                m.set(x, 0, z, color, true);
                // Only the inner radial samples (|dr| < 0.7) get the second layer at y=-1.
                if (Math.abs(dr) < 0.7F) {
                    m.set(x, -1, z, Colors.shade(color, 1.1F), true);
                }
            }
        }
        // four glowing cross-shaped prongs with white ends
        for (int k = 0; k < 4; k++) {
            // Prongs sit on the diagonals at 45°, 135°, 225° and 315°. Each is a 7-voxel vertical
            // bar and a 7-voxel x bar crossing at y=-1.
            double rad = Math.toRadians(45 + 90 * k);
            int cx = Math.round((float) Math.cos(rad) * r);
            int cz = Math.round((float) Math.sin(rad) * r);
            for (int d = -3; d <= 3; d++) {
                int c = Math.abs(d) == 3 ? 0xFFFFFFFF : 0xFFFFF4C2;
                m.set(cx, -1 + d, cz, c, true);
                m.set(cx + d, -1, cz, c, true);
            }
        }
        return m;
    }

    // --- Crystal crown (void ring) ----------------------------------------------

    private static final int[] GEMS = {0xFFE0245E, 0xFF2F8CFF, 0xFF2EE59D, 0xFFB55CFF};

    /**
     * A square gold crown band with points along its edge, the tallest at the
     * corners, each topped with a glowing gem.
     */
    public static VoxelModel crystalCrown() {
        VoxelModel m = new VoxelModel(0.5F);
        int half = 9; // square ring around the cranium
        int gold = 0xFFF2C14E, goldDark = 0xFFC8902A;
        int perimeterIndex = 0;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                boolean onEdge = Math.abs(x) == half || Math.abs(z) == half;
                if (!onEdge) {
                    continue;
                }
                // gold band with a darker lower row
                for (int y = -17; y <= -14; y++) {
                    // y=-14 is the lowest band row, because up is -y.
                    m.set(x, y, z, y == -14 ? goldDark : gold);
                }
                // alternate crest heights along each side, taller at the corners
                boolean corner = Math.abs(x) == half && Math.abs(z) == half;
                // along is the coordinate that runs along the current side. On the x=±half sides
                // that is z.
                int along = (Math.abs(x) == half) ? z : x;
                if (corner || Math.floorMod(along, 3) == 0) {
                    perimeterIndex++;
                    // ±9 is a multiple of 3 but not of 6, so corners need their own flag to be
                    // tall.
                    boolean tall = corner || Math.floorMod(along, 6) == 0;
                    int height = tall ? 6 : 3;
                    for (int y = 1; y <= height; y++) {
                        m.set(x, -17 - y, z,
                                (y == height) ? GEMS[Math.floorMod(along + x, GEMS.length)] : gold, y == height);
                    }
                }
            }
        }
        // glowing front gem on the band
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (Math.abs(dx) + Math.abs(dy) <= 1) {
                    // z = -half-1 puts the gem one voxel in front of the band's -z side.
                    m.set(dx, -16 + dy, -half - 1, 0xFFE0245E, true);
                }
            }
        }
        return m;
    }

    // --- Flower wreath ---------------------------------------------------------

    /**
     * A rounded-square leaf wreath with blossoms set just outboard of the ring.
     */
    public static VoxelModel flowerWreath() {
        VoxelModel m = new VoxelModel(0.5F);
        int[] petals = {0xFFFF8FC8, 0xFFFFFFFF, 0xFFFFD54A, 0xFFB98CFF};
        int r = 9; // just past the cranium
        // Fixed seed, one draw per angle, so leaf shades repeat exactly. Changing the 4° step
        // reshuffles them.
        Random rnd = new Random(7);
        for (int a = 0; a < 360; a += 4) {
            double rad = Math.toRadians(a);
            double c = Math.cos(rad), s = Math.sin(rad);
            // k scales the unit circle onto |x|^4 + |z|^4 = 1, a rounded square. At 0° k=1 (x=9).
            // At 45° k≈1.189, giving x=z≈7.57, which rounds to 8.
            double k = Math.pow(Math.pow(Math.abs(c), 4) + Math.pow(Math.abs(s), 4), -0.25);
            int x = (int) Math.round(c * k * r), z = (int) Math.round(s * k * r);
            int leaf = Colors.lerp(0xFF3E8E3A, 0xFF7CCB5A, rnd.nextFloat());
            m.set(x, -15, z, leaf);
            m.set(x, -16, z, Colors.shade(leaf, 0.85F)); // darker second leaf layer
            // Every third leaf sample gets a tip.
            if (a % 12 == 0) {
                // leaf tip sticking past the ring
                int ox = (int) Math.round(c * k * (r + 1)), oz = (int) Math.round(s * k * (r + 1));
                m.set(ox, -16, oz, Colors.shade(leaf, 1.1F));
            }
        }
        int flowers = 10;
        for (int i = 0; i < flowers; i++) {
            // The 9° offset keeps the flowers off the axis points.
            double rad = Math.toRadians(i * 360.0 / flowers + 9);
            double c = Math.cos(rad), s = Math.sin(rad);
            double k = Math.pow(Math.pow(Math.abs(c), 4) + Math.pow(Math.abs(s), 4), -0.25);
            int x = (int) Math.round(c * k * (r + 0.5)), z = (int) Math.round(s * k * (r + 0.5));
            int petal = petals[i % petals.length];
            m.set(x, -17, z, 0xFFFFC21A); // yellow center
            m.set(x + 1, -17, z, petal);
            m.set(x - 1, -17, z, petal);
            m.set(x, -17, z + 1, petal);
            m.set(x, -17, z - 1, petal);
            m.set(x, -18, z, petal); // top petal
        }
        return m;
    }

    // --- Fox ears (hat series) ---------------------------------------------------

    /**
     * A single pointed fox ear rising from y=0, with a dark tip, a light inner
     * face and a darker back layer.
     */
    public static VoxelModel foxEar() {
        VoxelModel m = new VoxelModel(0.5F);
        int height = 8;
        for (int y = 0; y < height; y++) {
            // half goes from 4 at y=0 (9 wide) down to 1 at y=7 (3 wide).
            int half = (int) Math.ceil((height - y) * 0.42F); // wide at base, point at top
            for (int x = -half; x <= half; x++) {
                boolean tip = y >= height - 2;
                // inner face plus a darker outer back, each one voxel thick
                boolean inner = !tip && Math.abs(x) < half - 0 && y < height - 3 && Math.abs(x) <= half - 1;
                int outer = tip ? 0xFF3B2618 : 0xFFE8742A;
                m.set(x, -y, 1, Colors.shade(outer, 0.85F));
                m.set(x, -y, 0, inner ? 0xFFFFE6D6 : outer);
            }
        }
        return m;
    }

    // --- Crystal sword (held) ----------------------------------------------------

    public static VoxelModel crystalSword() {
        VoxelModel m = new VoxelModel(0.5F);
        // grip wrapping
        for (int y = 0; y <= 8; y++) {
            int c = (y % 2 == 0) ? 0xFF5A3A24 : 0xFFD9A441;
            m.set(0, y, 0, c);
            m.set(1, y, 0, c);
        }
        m.set(0, 9, 0, 0xFF6CF0FF, true);
        m.set(1, 9, 0, 0xFF6CF0FF, true);
        // crossguard
        for (int x = -4; x <= 5; x++) {
            m.set(x, -1, 0, 0xFFF2C14E);
            m.set(x, -2, 0, x == 0 || x == 1 ? 0xFFB55CFF : 0xFFC8902A, x == 0 || x == 1);
        }
        // blade: glowing edges, narrowing near the tip
        int length = 28;
        for (int y = 0; y < length; y++) {
            float u = (float) y / length;
            // From y=24 (u≈0.857) the blade narrows from 4 voxels to 2.
            int half = u > 0.85F ? 0 : 1;
            for (int x = -half; x <= 1 + half; x++) {
                boolean edgeX = x == -half || x == 1 + half;
                int c = edgeX ? Colors.lerp(0xFF8FF6FF, 0xFFFFFFFF, u) : Colors.lerp(0xFF1D7BD6, 0xFF6CF0FF, u);
                // Alpha 225 keeps the blade translucent. Edges and the narrow tip glow.
                m.set(x, -3 - y, 0, Colors.withAlpha(c, 225), edgeX || u > 0.85F);
            }
        }
        return m;
    }

    // --- Firefly (particle) -------------------------------------------------------

    public static VoxelModel firefly() {
        VoxelModel m = new VoxelModel(0.45F);
        m.set(0, 0, 0, 0xFFF4FF7A, true);
        m.set(1, 0, 0, 0xFFF4FF7A, true);
        m.set(0, 1, 0, 0xFFD8F04A, true);
        m.set(1, 1, 0, 0xFFD8F04A, true);
        return m;
    }

    // --- Heart (particle) ---------------------------------------------------------

    private static final String[] HEART = {
            ".XX.XX.",
            "XHXXXXX",
            "XXXXXXX",
            ".XXXXX.",
            "..XXX..",
            "...X..."
    };

    public static VoxelModel heart(int color, int highlight) {
        VoxelModel m = new VoxelModel(0.45F);
        for (int y = 0; y < HEART.length; y++) {
            for (int x = 0; x < HEART[y].length(); x++) {
                char ch = HEART[y].charAt(x);
                // '.' is empty and 'H' takes the highlight. Any other character takes the body
                // colour.
                if (ch == '.') {
                    continue;
                }
                int c = ch == 'H' ? highlight : color;
                // The offset of -3 centres the 7×6 mask, giving x -3..3 and y -3..2.
                m.set(x - 3, y - 3, 0, c, true);
                // darker back layer
                m.set(x - 3, y - 3, 1, Colors.shade(c, 0.8F), true);
            }
        }
        return m;
    }

    // --- Rune circle (trail) ---------------------------------------------------------

    public static VoxelModel runeCircle(int ring, int rune) {
        VoxelModel m = new VoxelModel(0.5F);
        // outer ring + inner ring
        for (int a = 0; a < 360; a++) {
            double rad = Math.toRadians(a);
            m.set((int) Math.round(Math.cos(rad) * 24), 0, (int) Math.round(Math.sin(rad) * 24), ring, true);
            m.set((int) Math.round(Math.cos(rad) * 19), 0, (int) Math.round(Math.sin(rad) * 19), ring, true);
        }
        // runes around the band: little glyph blobs, deterministic
        Random rnd = new Random(42);
        int runes = 10;
        for (int i = 0; i < runes; i++) {
            double rad = Math.toRadians(i * 360.0 / runes);
            // Radius 21.5 is midway between the rings at 19 and 24.
            int cx = (int) Math.round(Math.cos(rad) * 21.5), cz = (int) Math.round(Math.sin(rad) * 21.5);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Short-circuit: the centre voxel is always set and draws no random number.
                    // Each rune therefore uses exactly 8 draws, which keeps the seed-42 pattern
                    // fixed.
                    if (dx == 0 && dz == 0 || rnd.nextFloat() < 0.55F) {
                        m.set(cx + dx, 0, cz + dz, rune, true);
                    }
                }
            }
        }
        // pentagram inside the inner ring
        for (int k = 0; k < 5; k++) {
            // Stepping 144° joins every second of five points on the inner ring. Starting at -90°
            // puts one point at -z.
            double a0 = Math.toRadians(k * 144 - 90), a1 = Math.toRadians((k + 1) * 144 - 90);
            // Each edge is about 36 units long and gets about 51 samples, so the line has no gaps.
            for (float t = 0; t <= 1; t += 0.02F) {
                double x = Math.cos(a0) * 19 * (1 - t) + Math.cos(a1) * 19 * t;
                double z = Math.sin(a0) * 19 * (1 - t) + Math.sin(a1) * 19 * t;
                m.set((int) Math.round(x), 0, (int) Math.round(z), Colors.withAlpha(rune, 0xAA), true);
            }
        }
        return m;
    }

    // --- helpers ---------------------------------------------------------------------

    /** Painter for {@link #stroke}: (along-stroke 0..1, across -1..1) -> ARGB. */
    @FunctionalInterface
    interface Painter {
        int color(float u, float v);
    }

    @FunctionalInterface
    interface GlowRule {
        boolean glow(float u, float v);
    }

    /**
     * Thick stroke from (x0,y0) to (x1,y1) with the width changing along its
     * length - the primitive behind feathers, bones and shards.
     */
    static void stroke(VoxelModel m, float x0, float y0, float x1, float y1, int z, int depth,
                       float w0, float w1, Painter painter, GlowRule glow) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length stroke has no direction, and the normal below would divide by zero.
        if (len < 0.001F) {
            return;
        }
        float nx = -dy / len, ny = dx / len; // unit normal
        // About three samples per unit of length, and never fewer than three, so rounded positions
        // leave no gaps. For example, length 10 gives 30 steps and 31 samples.
        int steps = Math.max(2, (int) (len * 3));
        for (int i = 0; i <= steps; i++) {
            float u = (float) i / steps;
            float cx = x0 + dx * u, cy = y0 + dy * u;
            float half = (w0 + (w1 - w0) * u) * 0.5F;
            // About four samples per unit of half-width, with v running from -1 to 1. For example,
            // half 1.6 gives across 6 and 13 samples. A width of 0 still draws the centre line and
            // both v = ±1 samples at the same spot.
            int across = Math.max(1, (int) (half * 4));
            for (int j = -across; j <= across; j++) {
                float v = (float) j / across;
                float px = cx + nx * half * v, py = cy + ny * half * v;
                int color = painter.color(u, v);
                // A null rule means the stroke never glows.
                boolean g = glow != null && glow.glow(u, v);
                // Fills z .. z+depth-1, so depth 0 draws nothing.
                for (int d = 0; d < depth; d++) {
                    m.set(Math.round(px), Math.round(py), z + d, color, g);
                }
            }
        }
    }

    private static float dist(float[] a, float[] b) {
        float dx = a[0] - b[0], dy = a[1] - b[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Ray-cast point-in-polygon test for the membrane rasteriser. */
    private static boolean inside(List<float[]> poly, float x, float y) {
        boolean in = false;
        // j starts at the last vertex, so the edge from the last point back to the first closes
        // the polygon without repeating the first point.
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            float[] a = poly.get(i), b = poly.get(j);
            // The crossing test requires exactly one endpoint above y, so a[1] and b[1] always
            // differ here and the division cannot be by zero.
            if (((a[1] > y) != (b[1] > y)) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    /** Feather wing palette. */
    public record FeatherStyle(int base, int mid, int tip, int covert, boolean glowTips, int alpha) {
    }
}
