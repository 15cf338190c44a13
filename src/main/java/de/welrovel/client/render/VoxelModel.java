package de.welrovel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A sparse voxel grid rendered as a hull only — faces hidden behind a fully opaque
 * neighbour of the same kind are skipped. Each voxel carries its own colour, which is
 * how multi-colour models are built.
 *
 * The geometry bakes lazily into quad arrays; vertices are written per frame with that
 * frame's pose plus an alpha scale.
 */
public final class VoxelModel {
    // +X, -X, +Y, -Y, +Z, -Z
    private static final float[][] FACE_NORMALS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /** Neighbour offset per face. */
    private static final int[][] NEIGHBOUR = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /** Each face as four corner offsets, in a consistent winding. */
    private static final int[][][] FACE_CORNERS = {
            {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}},      // +X
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}},      // -X
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},      // +Y
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}},      // -Y
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},      // +Z
            {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}}};     // -Z

    private record Voxel(int argb, boolean glow) {
    }

    private final float size;
    /** Packed as 21 bits per axis; negative coordinates round-trip through the shifts. */
    private final Map<Long, Voxel> grid = new HashMap<>();

    private float[] solidQuads;
    private float[] glowQuads;
    private float[] haloQuads;

    public VoxelModel(float size) {
        this.size = size;
    }

    /**
     * Keeps the low 21 bits of each axis, so coordinates must lie within -1048576..1048575 or
     * different positions collide.
     */
    private static long key(int x, int y, int z) {
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    /** Non-emissive voxel at a grid position. */
    public VoxelModel set(int x, int y, int z, int argb) {
        return set(x, y, z, argb, false);
    }

    /** Voxel at a grid position; {@code glow} marks an emissive block that drives the halo. */
    public VoxelModel set(int x, int y, int z, int argb, boolean glow) {
        grid.put(key(x, y, z), new Voxel(argb, glow));
        // Clearing only solidQuads is enough: it is the staleness flag, and bake rebuilds all
        // three arrays together.
        solidQuads = null;
        return this;
    }

    public boolean has(int x, int y, int z) {
        return grid.containsKey(key(x, y, z));
    }

    /** Edge length of one voxel. */
    public float size() {
        return size;
    }

    /** Bakes the geometry into quad arrays; runs lazily after the grid changes. */
    private void bake() {
        FloatList solid = new FloatList();
        FloatList glow = new FloatList();
        FloatList halo = new FloatList();
        for (var e : grid.entrySet()) {
            long k = e.getKey();
            // Shifting left then arithmetically right by 43 sign-extends each 21-bit field, so -1
            // (stored as 0x1FFFFF) decodes back to -1.
            int x = (int) (k >> 42 << 43 >> 43), y = (int) (k >> 21 << 43 >> 43), z = (int) (k << 43 >> 43);
            Voxel v = e.getValue();
            FloatList out = v.glow ? glow : solid;
            for (int f = 0; f < 6; f++) {
                int[] n = NEIGHBOUR[f];
                Voxel nb = grid.get(key(x + n[0], y + n[1], z + n[2]));
                // A face is hidden only by a fully opaque neighbour of the same kind
                // (emissive next to emissive, or plain next to plain).
                if (nb == null || nb.argb() >>> 24 != 255 || nb.glow() != v.glow()) {
                    emitFace(out, f, x * size, y * size, z * size, size, v.argb());
                }
            }
            if (v.glow()) {
                // Halo: the core box inflated, same colour at 28% of its alpha.
                float inflate = size * 0.22f;
                // Only the alpha byte is scaled and truncated: 255 becomes 71, while the RGB bits
                // are kept.
                int haloColor = (((int) (((v.argb() >>> 24) & 0xFF) * 0.28f)) << 24) | (v.argb() & 0xFFFFFF);
                for (int f = 0; f < 6; f++) {
                    // Every glowing voxel gets a full six-face box, even between glowing
                    // neighbours. With size 1 the box starts at -0.22 and has an edge of 1.44.
                    emitFace(halo, f, x * size - inflate, y * size - inflate, z * size - inflate,
                            size + inflate * 2f, haloColor);
                }
            }
        }
        solidQuads = solid.toArray();
        glowQuads = glow.toArray();
        haloQuads = halo.toArray();
    }

    /**
     * Writes four vertices of seven floats each: position, normal, then the ARGB bits packed into
     * a float.
     */
    private static void emitFace(FloatList out, int face, float x, float y, float z, float s, int argb) {
        float[] normal = FACE_NORMALS[face];
        for (int[] c : FACE_CORNERS[face]) {
            out.add(x + c[0] * s);
            out.add(y + c[1] * s);
            out.add(z + c[2] * s);
            out.add(normal[0]);
            out.add(normal[1]);
            out.add(normal[2]);
            out.add(Float.intBitsToFloat(argb));
        }
    }

    /** Body geometry; emissive blocks ignore the world light and run fully bright. */
    public void renderBody(PoseStack.Pose pose, VertexConsumer buffer, int light, float alpha) {
        // A null solidQuads means the grid changed since the last bake.
        if (solidQuads == null) {
            bake();
        }
        emit(solidQuads, pose, buffer, light, alpha);
        // 0xF000F0 is the full-bright light value, so glowing voxels ignore the passed world
        // light.
        emit(glowQuads, pose, buffer, 0xF000F0, alpha);
    }

    /** The halo around an emissive form; an empty quad-array when nothing glows. */
    public void renderHalo(PoseStack.Pose pose, VertexConsumer buffer, float alpha) {
        if (solidQuads == null) {
            bake();
        }
        emit(haloQuads, pose, buffer, 0xF000F0, alpha);
    }

    /** True when the model has any emissive part. */
    public boolean hasGlow() {
        if (solidQuads == null) {
            bake();
        }
        // The halo is non-empty exactly when at least one voxel is marked glow.
        return haloQuads.length > 0;
    }

    private static void emit(float[] q, PoseStack.Pose pose, VertexConsumer buffer, int light, float alpha) {
        Matrix4f matrix = pose.pose();
        Vector3f scratch = new Vector3f();
        Vector3f normal = new Vector3f();
        // The stride of 7 matches the layout written by emitFace.
        for (int i = 0; i < q.length; i += 7) {
            pose.transformNormal(q[i + 3], q[i + 4], q[i + 5], normal);
            int argb = Float.floatToRawIntBits(q[i + 6]);
            // Alpha only fades colours. With alpha 0.5, 255 becomes 127, and values of 1 or more
            // leave the colour unchanged.
            if (alpha < 1f) {
                int a = (int) (((argb >>> 24) & 0xFF) * alpha);
                argb = (a << 24) | (argb & 0xFFFFFF);
            }
            Vector3f pos = matrix.transformPosition(q[i], q[i + 1], q[i + 2], scratch);
            // The UV is fixed at the centre, so each face takes one flat colour from its vertex
            // colour.
            buffer.addVertex(pos.x(), pos.y(), pos.z(), argb, 0.5f, 0.5f,
                    OverlayTexture.NO_OVERLAY, light, normal.x(), normal.y(), normal.z());
        }
    }

    /** Minimal growable float buffer. */
    static final class FloatList {
        private float[] data = new float[256];
        private int size;

        void add(float f) {
            if (size == data.length) {
                // Capacity doubles when full, so adds are amortised constant time.
                data = Arrays.copyOf(data, size * 2);
            }
            data[size++] = f;
        }

        float[] toArray() {
            return Arrays.copyOf(data, size);
        }
    }
}
