package de.welrovel.client.bb;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.welrovel.client.compat.VoiceHead;
import de.welrovel.client.crime.module.Modules;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a Blockbench model.
 *
 * Each top-level bone is attached to the humanoid part sharing its name (head,
 * body, rightArm, ...), so the model follows the player's pose. Bone positions
 * are absolute model coordinates in pixels; each bone's rotation is applied
 * about its own origin and accumulated down the hierarchy.
 */
public final class BBRenderer {

    /** Per-model render types: one texture, or one per animation frame, plus an optional glow layer. */
    private record Types(RenderType[] frames, int frameTime, RenderType glow) {
        RenderType body(float seconds) {
            if (frames.length == 1) return frames[0];
            // Ticks elapsed (20 per second) divided by ticks per frame, wrapped by the frame
            // count; floorMod keeps negative times in range. For example, 1.5 s is 30 ticks, and
            // with frameTime 4 and 5 frames that gives frame 7 mod 5 = 2. frameTime must be at
            // least 1.
            return frames[Math.floorMod((int) (seconds * 20f) / frameTime, frames.length)];
        }
    }

    /**
     * Keyed by instance identity, so two equal models still get their own textures. Entries are
     * never removed here.
     */
    private static final Map<BBModel, Types> TYPES = new IdentityHashMap<>();

    private BBRenderer() {}

    private static Types types(BBModel m) {
        // Textures are registered once per model instance, on its first render.
        return TYPES.computeIfAbsent(m, key -> {
            RenderType[] frames = null;
            RenderType glow = null;
            TextureManager textures = Minecraft.getInstance().getTextureManager();
            if (m.albedo != null && m.frames > 1) {
                int w = m.albedo.getWidth();
                // The albedo is a vertical strip of equal frames. Integer division drops leftover
                // rows, so a 16×64 image with 4 frames gives four 16×16 frames.
                int h = m.albedo.getHeight() / m.frames;
                frames = new RenderType[m.frames];
                for (int f = 0; f < m.frames; f++) {
                    NativeImage frame = new NativeImage(w, h, false);
                    for (int y = 0; y < h; y++)
                        for (int x = 0; x < w; x++)
                            frame.setPixel(x, y, m.albedo.getPixel(x, f * h + y));
                    Identifier id = Identifier.fromNamespaceAndPath("welrovel", "bb/" + m.name + "/" + f);
                    textures.register(id, new DynamicTexture(() -> "welrovel bb " + m.name + " frame", frame));
                    frames[f] = RenderTypes.entityTranslucent(id);
                }
                // Each frame holds its own copy, so the strip is closed here. The cache ensures
                // this branch runs only once per instance.
                m.albedo.close();
            } else if (m.albedo != null) {
                Identifier id = Identifier.fromNamespaceAndPath("welrovel", "bb/" + m.name);
                // The image itself is handed to the texture, so it is not closed here.
                textures.register(id, new DynamicTexture(() -> "welrovel bb " + m.name, m.albedo));
                frames = new RenderType[] {RenderTypes.entityTranslucent(id)};
            }
            if (m.glow != null) {
                Identifier id = Identifier.fromNamespaceAndPath("welrovel", "bb/" + m.name + "_e");
                textures.register(id, new DynamicTexture(() -> "welrovel bb " + m.name + "_e", m.glow));
                glow = RenderTypes.eyes(id);
            }
            // frames stays null when there is no albedo, and the render methods then draw nothing.
            return new Types(frames, m.frameTime, glow);
        });
    }

    /** The humanoid part a Blockbench bone hangs off, or null if the name matches none. */
    public static ModelPart anchor(HumanoidModel<?> model, String bone) {
        return switch (bone.toLowerCase()) {
            case "head" -> model.head;
            case "body" -> model.body;
            case "rightarm" -> model.rightArm;
            case "leftarm" -> model.leftArm;
            case "rightleg" -> model.rightLeg;
            case "leftleg" -> model.leftLeg;
            default -> null;
        };
    }

    /** Renders with a single animation and no fade. */
    public static void render(BBModel model, PoseStack ps, SubmitNodeCollector collector, int light,
                              HumanoidModel<?> player, BBAnimation anim, float seconds) {
        render(model, ps, collector, light, player, anim, null, 1f, seconds);
    }

    /** Renders while fading from {@code previous} to {@code anim} by {@code weight}. */
    public static void render(BBModel model, PoseStack ps, SubmitNodeCollector collector, int light,
                              HumanoidModel<?> player, BBAnimation anim, BBAnimation previous, float weight,
                              float seconds) {
        render(model, ps, collector, light, player, anim, previous, weight, seconds, 1f);
    }

    /** Renders each root bone on its humanoid part, optionally scaling head-attached bones. */
    public static void render(BBModel model, PoseStack ps, SubmitNodeCollector collector, int light,
                              HumanoidModel<?> player, BBAnimation anim, BBAnimation previous, float weight,
                              float seconds, float headScale) {
        Types types = types(model);
        if (types.frames == null) return;
        // The previous clip only counts while weight is below 1; at full weight the current clip
        // alone applies.
        Blend blend = new Blend(anim, anim == null ? 0f : anim.localTime(seconds), weight < 1f ? previous : null,
                previous == null ? 0f : previous.localTime(seconds), weight);
        for (BBModel.Bone root : model.roots) {
            // A fresh list per root, because the submitted lambdas below keep a reference to it.
            List<Placed> placed = new ArrayList<>();
            collect(root, new Matrix4f(), blend, placed);
            // Roots without geometry push no pose and submit nothing.
            if (placed.isEmpty()) continue;
            ps.pushPose();
            ModelPart part = anchor(player, root.name);
            if (part != null) {
                part.translateAndRotate(ps);
                // Bone positions are absolute, so undo the part's rest offset.
                PartPose initial = part.getInitialPose();
                // PartPose offsets are in pixels, while the stack is still in blocks here, hence
                // the division by 16.
                ps.translate(-initial.x() / 16f, -initial.y() / 16f, -initial.z() / 16f);
            }
            // From here on, units are pixels.
            ps.scale(1f / 16f, 1f / 16f, 1f / 16f);
            if (part == player.head) {
                float[] split = VoiceHead.split(part);
                if (split != null) ps.mulPose(VoiceHead.lid(split));
            }
            if (headScale != 1f && part == player.head) {
                // Scale about a point 4px above the head pivot.
                ps.translate(0f, -4f, 0f);
                // With headScale 1.5, a vertex at y = -12 lands at 1.5 × (-8) - 4 = -16, while y =
                // -4 stays put.
                ps.scale(headScale, headScale, headScale);
                ps.translate(0f, 4f, 0f);
            }
            collector.submitCustomGeometry(ps, types.body(seconds),
                    (pose, buffer) -> emit(placed, pose, buffer, light, false));
            // The glow layer uses the same placements, at order 1, and is skipped when the setting
            // is off.
            if (types.glow != null && glowEnabled())
                collector.order(1).submitCustomGeometry(ps, types.glow,
                        (pose, buffer) -> emit(placed, pose, buffer, light, true));
            ps.popPose();
        }
    }

    /** Renders the whole model without a humanoid anchor. */
    public static void renderStatic(BBModel model, PoseStack ps, SubmitNodeCollector collector, int light,
                                    BBAnimation anim, float time) {
        renderStatic(model, ps, collector, light, anim, time, false);
    }

    /** Renders the whole model without a humanoid anchor, optionally with the enchantment-foil sheen. */
    public static void renderStatic(BBModel model, PoseStack ps, SubmitNodeCollector collector, int light,
                                    BBAnimation anim, float time, boolean foil) {
        Types types = types(model);
        if (types.frames == null) return;
        Blend blend = new Blend(anim, anim == null ? 0f : anim.localTime(time), null, 0f, 1f);
        List<Placed> placed = new ArrayList<>();
        // All roots go into one list, so the whole model is one submit.
        for (BBModel.Bone root : model.roots) collect(root, new Matrix4f(), blend, placed);
        ps.pushPose();
        ps.scale(1f / 16f, 1f / 16f, 1f / 16f);
        ps.translate(0f, 24f, 0f);
        // This undoes collect's axis change (x negated, y = 24 - y), giving back Blockbench's y-up
        // layout. For example, y 10 becomes 14 in collect, then 24 - 14 = 10 here, which is 10/16
        // of a block.
        ps.scale(-1f, -1f, 1f);
        collector.submitCustomGeometry(ps, types.body(time),
                (pose, buffer) -> emit(placed, pose, buffer, light, false));
        if (types.glow != null && glowEnabled())
            collector.order(1).submitCustomGeometry(ps, types.glow,
                    (pose, buffer) -> emit(placed, pose, buffer, light, true));
        if (foil) {
            // Built on first foil use and shared by every model afterwards.
            if (glint == null)
                glint = RenderType.create("welrovel_glint",
                        RenderSetup.builder(RenderPipelines.GLINT)
                                .withTexture("Sampler0", ItemFeatureRenderer.ENCHANTED_GLINT_ITEM)
                                .setTextureTransform(TextureTransform.ENTITY_GLINT_TEXTURING)
                                .createRenderSetup());
            // The same geometry is emitted again with the glint type, covering both solid and lit
            // quads.
            collector.order(1).submitCustomGeometry(ps, glint,
                    (pose, buffer) -> emit(placed, pose, buffer, light, false));
        }
        ps.popPose();
    }

    private static RenderType glint;

    /** The "cosmetic glow" module setting; on when the module isn't registered. */
    private static boolean glowEnabled() {
        return Modules.cosmeticGlow == null
                || Modules.cosmeticGlow.enabled();
    }

    /**
     * Animation state: the current clip sampled at its local time, blended
     * from the previous clip by {@code weight} while it fades in.
     */
    private record Blend(BBAnimation anim, float t, BBAnimation prev, float prevT, float weight) {}

    /** Animation offsets for one bone; reset first so a missing clip leaves the rest pose. */
    private static void offsets(BBAnimation anim, String bone, float t, float[] rot, float[] pos, float[] scale) {
        rot[0] = rot[1] = rot[2] = 0f;
        pos[0] = pos[1] = pos[2] = 0f;
        scale[0] = scale[1] = scale[2] = 1f;
        if (anim == null) return;
        anim.sample(bone, BBAnimation.Channel.ROTATION, t, rot);
        anim.sample(bone, BBAnimation.Channel.POSITION, t, pos);
        anim.sample(bone, BBAnimation.Channel.SCALE, t, scale);
    }

    private static final float[] ROT = new float[3];
    private static final float[] POS = new float[3];
    private static final float[] SCALE = new float[3];
    private static final float[] ROT0 = new float[3];
    private static final float[] POS0 = new float[3];
    private static final float[] SCALE0 = new float[3];

    private record Placed(Matrix4f matrix, BBModel.Cube cube, BBModel.Mesh mesh) {}

    private static void collect(BBModel.Bone b, Matrix4f parent, Blend blend, List<Placed> out) {
        // These are shared scratch arrays. Each call uses them up before recursing, so nested
        // calls may overwrite them, but concurrent calls would clash.
        float[] rot = ROT, pos = POS, scale = SCALE;
        offsets(blend.anim(), b.name, blend.t(), rot, pos, scale);
        if (blend.prev() != null) {
            // Fading in from the previous clip: lerp each track.
            float[] rot0 = ROT0, pos0 = POS0, scale0 = SCALE0;
            offsets(blend.prev(), b.name, blend.prevT(), rot0, pos0, scale0);
            float w = blend.weight();
            for (int i = 0; i < 3; i++) {
                // w = 0 gives the previous clip and w = 1 the current one. For example, a rotation
                // of 10 fading to 30 at w = 0.25 gives 15.
                rot[i] = rot0[i] + (rot[i] - rot0[i]) * w;
                pos[i] = pos0[i] + (pos[i] - pos0[i]) * w;
                scale[i] = scale0[i] + (scale[i] - scale0[i]) * w;
            }
        }
        // The authored rest rotation is added after the blend, so only animation offsets fade.
        for (int i = 0; i < 3; i++) rot[i] += b.rotation[i];
        // Bone transform about its own pivot (X negated, Y raised 24px),
        // with the animation offsets applied at the pivot, accumulated down
        // the hierarchy.
        float px = -b.origin[0], py = 24f - b.origin[1], pz = b.origin[2];
        // X and Y offsets and rotations are negated to match the flipped axes. Scale is not
        // negated, since flipping an axis does not change it.
        Matrix4f m = new Matrix4f(parent)
                .translate(px - pos[0], py - pos[1], pz + pos[2])
                .rotateZYX(rot[2] * DEG, -rot[1] * DEG, -rot[0] * DEG)
                .scale(scale[0], scale[1], scale[2])
                .translate(-px, -py, -pz);
        for (BBModel.Cube c : b.cubes) {
            float[] r = c.rotation();
            if (r[0] == 0f && r[1] == 0f && r[2] == 0f) {
                // No authored rotation: the bone transform alone applies.
                out.add(new Placed(m, c, null));
                continue;
            }
            // Authored rotation: about the cube's own origin.
            float ox = -c.origin()[0], oy = 24f - c.origin()[1], oz = c.origin()[2];
            out.add(new Placed(new Matrix4f(m).translate(ox, oy, oz)
                    .rotateZYX(r[2] * DEG, -r[1] * DEG, -r[0] * DEG).translate(-ox, -oy, -oz), c, null));
        }
        // Meshes are placed at their own origin and rotated there.
        for (BBModel.Mesh mesh : b.meshes) {
            float[] r = mesh.rotation();
            // There is no translate back: mesh vertices are taken as relative to the mesh origin.
            out.add(new Placed(new Matrix4f(m)
                    .translate(-mesh.origin()[0], 24f - mesh.origin()[1], mesh.origin()[2])
                    .rotateZYX(r[2] * DEG, -r[1] * DEG, -r[0] * DEG), null, mesh));
        }
        // Recursion happens only after the scratch arrays are consumed.
        for (BBModel.Bone child : b.bones) collect(child, m, blend, out);
    }

    private static final float DEG = (float) (Math.PI / 180.0);

    /** Full block and sky light. */
    private static final int GLOW_LIGHT = 0xF000F0;

    /**
     * Emits the placed geometry with each placement's matrix composed onto the pose.
     *
     * @param glowPass emit only glowing parts, skipping the solid quads of cubes
     */
    private static void emit(List<Placed> placed, PoseStack.Pose pose, VertexConsumer buffer, int light, boolean glowPass) {
        Matrix4f mat = new Matrix4f();
        Matrix3f nrm = new Matrix3f();
        // With the glow setting off, lit faces and fullbright meshes fall back to world light.
        int bright = glowEnabled() ? GLOW_LIGHT : light;
        for (Placed p : placed) {
            BBModel.Mesh mesh = p.mesh();
            BBModel.Cube c = p.cube();
            // Nothing to draw in the glow pass for parts without glowing faces.
            if (glowPass && (mesh != null ? !mesh.glow() && !mesh.fullbright() : c.lit().length == 0)) continue;
            // The placement matrix is applied first, then the pose.
            pose.pose().mul(p.matrix(), mat);
            // The inverse transpose, so normals stay perpendicular under non-uniform scale.
            mat.normal(nrm);
            boolean unit = unitNormals(nrm);
            if (mesh != null) {
                // Meshes use the world light in the base pass unless flagged fullbright.
                int l = !mesh.fullbright() && !glowPass ? light : bright;
                emitPacked(mesh.vertices(), mat, nrm, unit, buffer, l);
                continue;
            }
            // Lit quads are emitted in both passes, once with the body type and once with the glow
            // type.
            if (!glowPass) emitPacked(c.solid(), mat, nrm, unit, buffer, light);
            emitPacked(c.lit(), mat, nrm, unit, buffer, bright);
        }
    }

    /** Whether the normal matrix only rotates/uniform-scales: then it is rescaled
     *  so its columns are unit length. Near-null (degenerate) is treated as "not unit". */
    private static boolean unitNormals(Matrix3f n) {
        float c0 = n.m00() * n.m00() + n.m01() * n.m01() + n.m02() * n.m02();
        float c1 = n.m10() * n.m10() + n.m11() * n.m11() + n.m12() * n.m12();
        float c2 = n.m20() * n.m20() + n.m21() * n.m21() + n.m22() * n.m22();
        // The tolerance is relative to the squared column length. For example, c0 = 4 gives eps =
        // 4e-4.
        float eps = c0 * 1e-4f;
        if (c0 < 1e-12f || Math.abs(c0 - c1) > eps || Math.abs(c0 - c2) > eps) return false;
        float d01 = n.m00() * n.m10() + n.m01() * n.m11() + n.m02() * n.m12();
        float d02 = n.m00() * n.m20() + n.m01() * n.m21() + n.m02() * n.m22();
        float d12 = n.m10() * n.m20() + n.m11() * n.m21() + n.m12() * n.m22();
        if (Math.abs(d01) > eps || Math.abs(d02) > eps || Math.abs(d12) > eps) return false;
        // Pre-normalizing the matrix makes the per-vertex normalize unnecessary.
        n.scale(1f / (float) Math.sqrt(c0));
        return true;
    }

    /** Emits packed vertices: position, normal and UV, 8 floats each. */
    private static void emitPacked(float[] v, Matrix4f m, Matrix3f n, boolean unit, VertexConsumer buffer, int light) {
        if (v.length == 0) return;
        // Hoist the matrix entries out of the vertex loop.
        float m00 = m.m00(), m01 = m.m01(), m02 = m.m02(), m10 = m.m10(), m11 = m.m11(), m12 = m.m12(),
                m20 = m.m20(), m21 = m.m21(), m22 = m.m22(), m30 = m.m30(), m31 = m.m31(), m32 = m.m32(),
                n00 = n.m00(), n01 = n.m01(), n02 = n.m02(), n10 = n.m10(), n11 = n.m11(), n12 = n.m12(),
                n20 = n.m20(), n21 = n.m21(), n22 = n.m22();
        // v.length must be a multiple of 8: xyz, normal xyz, then uv.
        for (int i = 0; i < v.length; i += BBModel.STRIDE) {
            float x = v[i], y = v[i + 1], z = v[i + 2], nx = v[i + 3], ny = v[i + 4], nz = v[i + 5];
            // JOML stores entries as m<column><row>, so m30..m32 hold the translation.
            float px = m00 * x + m10 * y + m20 * z + m30;
            float py = m01 * x + m11 * y + m21 * z + m31;
            float pz = m02 * x + m12 * y + m22 * z + m32;
            float tnx = n00 * nx + n10 * ny + n20 * nz;
            float tny = n01 * nx + n11 * ny + n21 * nz;
            float tnz = n02 * nx + n12 * ny + n22 * nz;
            if (!unit) {
                float len = (float) Math.sqrt(tnx * tnx + tny * tny + tnz * tnz);
                // Near-zero normals are passed through unchanged rather than divided by zero.
                if (len > 1e-12f) {
                    tnx /= len;
                    tny /= len;
                    tnz /= len;
                }
            }
            // A color of -1 is opaque white, leaving the texture untinted.
            buffer.addVertex(px, py, pz, -1, v[i + 6], v[i + 7],
                    OverlayTexture.NO_OVERLAY, light, tnx, tny, tnz);
        }
    }
}
