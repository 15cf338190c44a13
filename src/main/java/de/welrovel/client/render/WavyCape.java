/*
 * Builds a wavy, segmented cape for the player renderer. `submit` chooses the hinge positions: the
 * physics points when the physics mode is selected and returns data, otherwise `angles` turns the
 * vanilla cape state into bend angles and `fromAngles` walks them into positions. It then hands
 * `emit` to the collector, which later writes the geometry through `Writer`. `emit` builds a panel
 * one pixel thick from per-slat normals. All geometry is in pixel units, and `Writer` scales it to
 * blocks with `PX`.
 */
package de.welrovel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class WavyCape {
    private static final int SEGMENTS = 16;
    /**
     * One pixel in block units, 1/16.
     */
    private static final float PX = 0.0625f;

    private WavyCape() {
    }

    public static boolean enabled() {
        // The null check lets this be called before the module exists; in that case it returns
        // false.
        return Modules.wavyCapes != null && Modules.wavyCapes.enabled();
    }

    /**
     * Submits a segmented cape that follows the player model's body transform. Hinge
     * positions come from the physics simulation when that mode is selected and available,
     * otherwise from synthesized waves; each segment is drawn as front, back and two side quads.
     */
    public static void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                              AvatarRenderState state, PlayerModel model, RenderType type, boolean armorOffset) {
        pose.pushPose();
        // Follow the body part's transform.
        model.body.translateAndRotate(pose);
        if (armorOffset) {
            // Pushes the cape out past the chest piece, both down and backward.
            pose.translate(0f, -0.053125f, 0.06875f); // offset for chest armor
        }
        // The partial tick passed to the physics is the fractional part of ageInTicks. For
        // example, 37.25 gives 0.25.
        float[][] points = Modules.wavyMode.index() == 0
                ? CapePhysics.points(state.id, state.ageInTicks - (float) Math.floor(state.ageInTicks))
                : null;
        float[] x, y, z;
        if (points != null) {
            // Physics-driven hinge positions.
            x = points[0];
            y = points[1];
            z = points[2];
        } else {
            // Fallback: synthesized waves from the vanilla cape state, leaned sideways.
            float[][] pts = fromAngles(angles(state, Modules.wavyStrength.get() / 100f, Modules.wavySpeed.get() / 100f));
            // The sideways lean is clamped to ±20 degrees and then halved. Only this fallback path
            // rotates the pose, because the physics points carry their own sway.
            float sideways = Mth.clamp(state.capeLean2, -20f, 20f) * 0.5f * Mth.DEG_TO_RAD;
            pose.rotate(Axis.ZP.rotation(sideways));
            pose.rotate(Axis.YP.rotation(-sideways * 0.5f));
            x = pts[0];
            y = pts[1];
            z = pts[2];
        }
        // Style index 0 means smooth shading with hinge-averaged normals. Any other index gives
        // flat facets.
        boolean smooth = Modules.wavyStyle.index() == 0;
        // The lambda captures the arrays rather than the pose. The collector passes its own pose
        // when it runs the callback.
        collector.submitCustomGeometry(pose, type, (p, buffer) -> emit(p, buffer, light, x, y, z, smooth));
        pose.popPose();
    }

    /** Per-hinge bend angles in radians. Leaning back (capeLean) and bobbing (capeFlap) raise the
     * base bend; a travelling sine wave, stronger while moving, is added toward the hem. */
    private static float[] angles(AvatarRenderState state, float strength, float speed) {
        // Worked example: with capeLean 0 and capeFlap 0, base is 6. At the hem (t = 1) the bend
        // is 6 × 1.25 = 7.5 degrees, plus a wave of up to 3 × strength degrees.
        float base = 6f + state.capeLean / 2f + state.capeFlap;
        float moving = Mth.clamp(state.capeLean / 60f, 0f, 1f);
        float time = state.ageInTicks * 0.33f * speed;
        float[] out = new float[SEGMENTS + 1];
        for (int j = 0; j <= SEGMENTS; j++) {
            float t = j / (float) SEGMENTS;
            float bend = base * (0.75f + 0.5f * t);
            float wave = (float) Math.sin(time - j * 0.5f) * (3f + moving * 9f) * t * strength;
            // The total is clamped to −12..100 degrees before it is converted to radians.
            out[j] = Mth.clamp(bend + wave, -12f, 100f) * Mth.DEG_TO_RAD;
        }
        return out;
    }

    /** Walks hinge angles down the panel into hinge positions, in model space. */
    private static float[][] fromAngles(float[] angles) {
        float[] y = new float[SEGMENTS + 1];
        float[] z = new float[SEGMENTS + 1];
        for (int j = 1; j <= SEGMENTS; j++) {
            // Each slat is one pixel long and points along the average angle of its two hinges. If
            // every angle is 0, y runs 0..16 and z stays 0, so the panel hangs straight down 16
            // px.
            float mid = (angles[j - 1] + angles[j]) / 2f;
            y[j] = y[j - 1] + Mth.cos(mid);
            z[j] = z[j - 1] + Mth.sin(mid);
        }
        // x stays zero: no sideways spread
        return new float[][]{new float[SEGMENTS + 1], y, z};
    }

    private static void emit(PoseStack.Pose pose, VertexConsumer buffer, int light,
                             float[] px, float[] py, float[] pz, boolean smooth) {
        // Per-slat unit normals and per-hinge averages (smooth blends adjacent slats;
        // flat keeps per-slat facets).
        float[] sy = new float[SEGMENTS];
        float[] sz = new float[SEGMENTS];
        for (int j = 0; j < SEGMENTS; j++) {
            // A slat with direction (cos a, sin a) in y–z gets the perpendicular (−sin a, cos a)
            // as its normal. A straight-down slat, with a = 0, faces +z.
            float a = (float) Math.atan2(pz[j + 1] - pz[j], py[j + 1] - py[j]);
            sy[j] = -Mth.sin(a);
            sz[j] = Mth.cos(a);
        }
        float[] jy = new float[SEGMENTS + 1];
        float[] jz = new float[SEGMENTS + 1];
        for (int j = 0; j <= SEGMENTS; j++) {
            // The end hinges have only one slat, so that slat is counted twice.
            float ny = sy[Math.min(j, SEGMENTS - 1)] + sy[Math.max(j - 1, 0)];
            float nz = sz[Math.min(j, SEGMENTS - 1)] + sz[Math.max(j - 1, 0)];
            float len = Mth.sqrt(ny * ny + nz * nz);
            jy[j] = ny / len;
            jz[j] = nz / len;
        }
        float[] y = py;
        // shift the panel 2 px along z
        float[] z = new float[SEGMENTS + 1];
        for (int j = 0; j <= SEGMENTS; j++) {
            // The whole panel moves 2 px back along z, behind the body.
            z[j] = pz[j] + 2f;
        }
        Writer w = new Writer(pose, buffer, light);
        // The panel spans x from 5 to −5, which makes it 10 px wide.
        float l = 5f;
        float r = -5f;

        for (int j = 0; j < SEGMENTS; j++) {
            // Each slat maps to one texel row of a 32-row texture, starting at row 1. The u values
            // are in steps of 1/64.
            float v0 = (1 + j) / 32f;
            float v1 = (2 + j) / 32f;
            float y0 = y[j], z0 = z[j], y1 = y[j + 1], z1 = z[j + 1];
            float l0 = l + px[j], r0 = r + px[j], l1 = l + px[j + 1], r1 = r + px[j + 1];
            float ny0 = smooth ? jy[j] : sy[j], nz0 = smooth ? jz[j] : sz[j];
            float ny1 = smooth ? jy[j + 1] : sy[j], nz1 = smooth ? jz[j + 1] : sz[j];
            // The front face is the hinge pushed one pixel along its normal, which gives the cape
            // its 1 px thickness.
            float oy0 = y0 + ny0, oz0 = z0 + nz0, oy1 = y1 + ny1, oz1 = z1 + nz1;
            // Lighting normals always use the flat slat normal. The smooth setting only changes
            // the offsets that shape the front surface.
            float nY = sy[j];
            float nZ = sz[j];
            w.quad(l0, oy0, oz0, 0.015625f, v0, r0, oy0, oz0, 0.171875f, v0, r1, oy1, oz1, 0.171875f, v1, l1, oy1, oz1, 0.015625f, v1, 0f, nY, nZ); // front
            w.quad(r0, y0, z0, 0.1875f, v0, l0, y0, z0, 0.34375f, v0, l1, y1, z1, 0.34375f, v1, r1, y1, z1, 0.1875f, v1, 0f, -nY, -nZ); // back
            w.quad(l0, y0, z0, 0.0f, v0, l0, oy0, oz0, 0.015625f, v0, l1, oy1, oz1, 0.015625f, v1, l1, y1, z1, 0.0f, v1, 1f, 0f, 0f); // +x
            w.quad(r0, oy0, oz0, 0.171875f, v0, r0, y0, z0, 0.1875f, v0, r1, y1, z1, 0.1875f, v1, r1, oy1, oz1, 0.171875f, v1, -1f, 0f, 0f); // -x
        }

        int s = SEGMENTS;
        float ty = smooth ? jy[0] : sy[0], tz = smooth ? jz[0] : sz[0], hy = smooth ? jy[s] : sy[s - 1], hz = smooth ? jz[s] : sz[s - 1];
        // Top cap. Its normal is the first hinge normal rotated a quarter turn in the y–z plane.
        w.quad(l + px[0], y[0], z[0], 0.015625f, 0f, r + px[0], y[0], z[0], 0.171875f, 0f, r + px[0], y[0] + ty, z[0] + tz, 0.171875f, 0.03125f, l + px[0], y[0] + ty, z[0] + tz, 0.015625f, 0.03125f, 0f, -tz, ty);
        // Bottom cap at the hem, with the opposite rotation of the last hinge normal.
        w.quad(l + px[s], y[s] + hy, z[s] + hz, 0.171875f, 0f, r + px[s], y[s] + hy, z[s] + hz, 0.328125f, 0f, r + px[s], y[s], z[s], 0.328125f, 0.03125f, l + px[s], y[s], z[s], 0.171875f, 0.03125f, 0f, hz, -hy);
    }

    private record Writer(PoseStack.Pose pose, VertexConsumer buffer, int light) {
        void quad(float x0, float y0, float z0, float u0, float v0, float x1, float y1, float z1, float u1, float v1,
                  float x2, float y2, float z2, float u2, float v2, float x3, float y3, float z3, float u3, float v3,
                  float nx, float ny, float nz) {
            // The normal is transformed once per quad and shared by all four vertices.
            Vector3f n = pose.transformNormal(nx, ny, nz, new Vector3f());
            vertex(x0, y0, z0, u0, v0, n);
            vertex(x1, y1, z1, u1, v1, n);
            vertex(x2, y2, z2, u2, v2, n);
            vertex(x3, y3, z3, u3, v3, n);
        }

        private void vertex(float x, float y, float z, float u, float v, Vector3f n) {
            Vector3f p = pose.pose().transformPosition(x * PX, y * PX, z * PX, new Vector3f());
            // The vertex colour is opaque white, so the texture supplies all the colour.
            buffer.addVertex(p.x, p.y, p.z, 0xFFFFFFFF, u, v, OverlayTexture.NO_OVERLAY, light, n.x, n.y, n.z);
        }
    }
}
