/*
 * Turns the outer layer of a 64x64 player skin into thin cubes drawn attached to the player model.
 * extract runs per render state: it checks the module, visibility and distance, then fetches or
 * builds a cached Shell for the skin texture. It records the chosen parts under KEY and clears the
 * matching vanilla overlay flags. build walks each part's box unwrap on the texture and stores one
 * eight-float cube per non-transparent texel. submit later reads KEY and, for each chosen part,
 * applies that model part's transform and emits 24 vertices per cube.
 */
package de.welrovel.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The skin's second layer (hat, jacket, sleeves, pants) as small cubes standing off the
 * body, one per opaque pixel, instead of the flat vanilla overlay. {@link #extract} picks
 * the parts and switches their vanilla overlay off; {@link #submit} draws the cubes.
 */
public final class SkinLayers3D {
    /**
     * One model pixel in block units. Cube coordinates stay in pixels until emit scales them, so a
     * cube from -4 to -3 spans -0.25 to -0.1875.
     */
    private static final float PX = 0.0625f;

    /**
     * Part indices shared by PARTS, Shell.cubes, Layers.parts and the ModelPart array in submit,
     * so all four must keep this order.
     */
    public static final int HEAD = 0, BODY = 1, RIGHT_ARM = 2, LEFT_ARM = 3, RIGHT_LEG = 4, LEFT_LEG = 5;

    /**
     * Outer layer per part: base box corner and size in model pixels (part space), then the
     * box's texture origin. Arms are listed wide; slim arms are one pixel narrower.
     */
    private static final int[][] PARTS = {
            {-4, -8, -4, 8, 8, 8, 32, 0},    // hat
            {-4, 0, -2, 8, 12, 4, 16, 32},   // jacket
            {-3, -2, -2, 4, 12, 4, 40, 32},  // right sleeve
            {-1, -2, -2, 4, 12, 4, 48, 48},  // left sleeve
            {-2, 0, -2, 4, 12, 4, 0, 32},    // right pants
            {-2, 0, -2, 4, 12, 4, 0, 48}};   // left pants

    // +X, -X, +Y, -Y, +Z, -Z
    private static final float[][] FACE_NORMALS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /**
     * Four corners per face, indexed like FACE_NORMALS: 0 picks the cube's minimum on that axis
     * and 1 its maximum. emit feeds them to the buffer in this order as one quad.
     */
    private static final int[][][] FACE_CORNERS = {
            {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},
            {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}}};

    /**
     * The cubes of one skin: per part, eight floats a cube (min corner, max corner in model
     * pixels, then the texture coordinates of its pixel's centre).
     */
    public record Shell(NativeImage source, boolean slim, float thickness, float[][] cubes) {
        public int count(int part) {
            return cubes[part].length / 8;
        }
    }

    /** What submit draws for one avatar; parts the player's settings or the skin leave out are false. */
    public record Layers(Identifier texture, Shell shell, boolean[] parts) {
    }

    /**
     * Links extract and submit: extract writes a Layers or null onto the render state, and submit
     * draws only when it finds one.
     */
    public static final RenderStateDataKey<Layers> KEY = RenderStateDataKey.create(() -> "welrovel:skin_layers_3d");

    /** Built shells by skin texture; rebuilt when the texture's pixels, arms or thickness change. */
    private static final Map<Identifier, Shell> SHELLS = new HashMap<>();

    private SkinLayers3D() {
    }

    public static boolean enabled() {
        return Modules.skinLayers3d != null && Modules.skinLayers3d.enabled();
    }

    /**
     * Decides for this state which outer-layer parts become cubes, stores them on the state and
     * switches those parts' vanilla overlay off. Leaves the state alone when the module is off,
     * the player is invisible or out of range, or the skin's pixels cannot be read.
     */
    public static void extract(AvatarRenderState state) {
        // Cleared first, so every early return below leaves null under KEY and submit draws
        // nothing for this state.
        state.setData(KEY, null);
        if (!enabled() || state.isInvisible || state.skin == null) return;
        double range = Modules.skinLayersRange.get();
        // Squared distances are compared, so with range 16 a player more than 16 blocks away (over
        // 256 squared) is skipped.
        if (state.distanceToCameraSq > range * range) return;
        Shell shell = shell(state.skin.body(), state.skin.model() == PlayerModelType.SLIM,
                Modules.skinLayersThickness.get());
        // Returning here leaves all show flags untouched, so the flat vanilla overlay still draws.
        if (shell == null) return;

        // A part needs both its module setting and the player's own show flag, so a layer the
        // player turned off never becomes cubes.
        boolean[] parts = new boolean[6];
        parts[HEAD] = Modules.skinLayersHead.get() && state.showHat;
        parts[BODY] = Modules.skinLayersBody.get() && state.showJacket;
        parts[RIGHT_ARM] = Modules.skinLayersArms.get() && state.showRightSleeve;
        parts[LEFT_ARM] = Modules.skinLayersArms.get() && state.showLeftSleeve;
        parts[RIGHT_LEG] = Modules.skinLayersLegs.get() && state.showRightPants;
        parts[LEFT_LEG] = Modules.skinLayersLegs.get() && state.showLeftPants;
        // the cubes replace the flat overlay of each part they cover
        state.showHat &= !parts[HEAD];
        state.showJacket &= !parts[BODY];
        state.showRightSleeve &= !parts[RIGHT_ARM];
        state.showLeftSleeve &= !parts[LEFT_ARM];
        state.showRightPants &= !parts[RIGHT_LEG];
        state.showLeftPants &= !parts[LEFT_LEG];
        state.setData(KEY, new Layers(state.skin.body(), shell, parts));
    }

    /** The shell of a skin texture; {@code null} when its pixels are not a readable 64x64 sheet. */
    static Shell shell(Identifier texture, boolean slim, float thickness) {
        AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(texture);
        // Only a DynamicTexture exposes its pixels here; any other texture gives null and no
        // cubes.
        NativeImage image = tex instanceof DynamicTexture dynamic ? dynamic.getPixels() : null;
        if (image == null || image.getWidth() != 64 || image.getHeight() != 64) return null;
        Shell shell = SHELLS.get(texture);
        // The image is compared by identity and the thickness exactly. A new NativeImage under the
        // same id, a switch between slim and wide arms, or any change of thickness rebuilds the
        // shell.
        if (shell == null || shell.source() != image || shell.slim() != slim || shell.thickness() != thickness) {
            shell = build(image, slim, thickness);
            SHELLS.put(texture, shell);
        }
        return shell;
    }

    /** One cube per pixel of the outer layer with any alpha, standing {@code thickness} pixels off its face. */
    public static Shell build(NativeImage image, boolean slim, float thickness) {
        float[][] cubes = new float[6][];
        for (int p = 0; p < 6; p++) {
            int[] d = PARTS[p];
            boolean narrow = slim && (p == RIGHT_ARM || p == LEFT_ARM);
            // the slim right arm loses its outer (-x) column, the slim left arm its +x column
            float x0 = d[0] + (narrow && p == RIGHT_ARM ? 1 : 0), y0 = d[1], z0 = d[2];
            // For slim arms the right sleeve becomes x -2 to 1 and the left sleeve -1 to 2, both
            // three wide, and the texture columns narrow to match because w feeds every u offset
            // below.
            int w = d[3] - (narrow ? 1 : 0), h = d[4], dd = d[5];
            int u = d[6], v = d[7];
            float x1 = x0 + w, y1 = y0 + h, z1 = z0 + dd;
            float t = thickness;
            VoxelModel.FloatList out = new VoxelModel.FloatList();
            // top and bottom: w x d
            for (int j = 0; j < dd; j++) {
                for (int i = 0; i < w; i++) {
                    // Texels follow the box unwrap: for the hat (u 32, v 0, 8x8x8) the top face
                    // reads columns 40 to 47 and the bottom face columns 48 to 55, both in rows 0
                    // to 7. Top cubes sit at y0 minus t. The top face maps row j to z1-1-j, while
                    // the bottom face maps it to z0+j.
                    cube(out, image, u + dd + i, v + j, x0 + i, y0 - t, z1 - 1 - j, 1, t, 1);
                    cube(out, image, u + dd + w + i, v + j, x0 + i, y1, z0 + j, 1, t, 1);
                }
            }
            for (int j = 0; j < h; j++) {
                // right side (-x), front (-z), left side (+x), back (+z)
                for (int i = 0; i < dd; i++) {
                    // Side cubes are t thick along x and one pixel on the other axes. Texel column
                    // i runs from z1-1 toward z0 on the -x side, but from z0 upward on the +x
                    // side.
                    cube(out, image, u + i, v + dd + j, x0 - t, y0 + j, z1 - 1 - i, t, 1, 1);
                    cube(out, image, u + dd + w + i, v + dd + j, x1, y0 + j, z0 + i, t, 1, 1);
                }
                for (int i = 0; i < w; i++) {
                    cube(out, image, u + dd + i, v + dd + j, x0 + i, y0 + j, z0 - t, 1, 1, t);
                    // The back face mirrors its columns, putting texel column 0 at x1-1. For the
                    // hat, the front face above uses rows 8 to 15 of columns 40 to 47.
                    cube(out, image, u + dd + w + dd + i, v + dd + j, x1 - 1 - i, y0 + j, z1, 1, 1, t);
                }
            }
            cubes[p] = out.toArray();
        }
        return new Shell(image, slim, thickness, cubes);
    }

    private static void cube(VoxelModel.FloatList out, NativeImage image, int px, int py,
                             float x, float y, float z, float sx, float sy, float sz) {
        // The top byte of the pixel is its alpha. Only fully transparent texels are skipped, so a
        // faint pixel still gets a whole cube and blends through the translucent render type.
        if ((image.getPixel(px, py) >>> 24) == 0) return;
        out.add(x);
        out.add(y);
        out.add(z);
        out.add(x + sx);
        out.add(y + sy);
        out.add(z + sz);
        // UVs point at the texel centre: texel (40, 8) gives 40.5/64 = 0.6328 and 8.5/64 = 0.1328,
        // which keeps sampling inside that one texel.
        out.add((px + 0.5f) / 64f);
        out.add((py + 0.5f) / 64f);
    }

    /** Draws the cubes {@link #extract} chose, each part following its model part. */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                              AvatarRenderState state, PlayerModel model) {
        Layers layers = state.getData(KEY);
        if (layers == null) return;
        RenderType type = RenderTypes.entityTranslucent(layers.texture());
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        poseStack.pushPose();
        // The root transform is applied once, then each part's own transform inside its own push
        // and pop, so one part's rotation never carries into the next.
        model.root().translateAndRotate(poseStack);
        for (int p = 0; p < 6; p++) {
            float[] cubes = layers.shell().cubes()[p];
            // A part is skipped when it was not chosen, holds no cubes, or its model part is not
            // visible.
            if (!layers.parts()[p] || cubes.length == 0 || !parts[p].visible) continue;
            poseStack.pushPose();
            parts[p].translateAndRotate(poseStack);
            collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> emit(cubes, pose, buffer, light));
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private static void emit(float[] cubes, PoseStack.Pose pose, VertexConsumer buffer, int light) {
        Matrix4f matrix = pose.pose();
        Vector3f scratch = new Vector3f();
        Vector3f normal = new Vector3f();
        for (int c = 0; c < cubes.length; c += 8) {
            for (int f = 0; f < 6; f++) {
                float[] n = FACE_NORMALS[f];
                pose.transformNormal(n[0], n[1], n[2], normal);
                for (int[] k : FACE_CORNERS[f]) {
                    // Corner (1, 0, 1) of a cube from (-4, -8, -4) to (-3, -7, -3) gives x = -3 *
                    // 0.0625 = -0.1875, y = -0.5 and z = -0.1875.
                    float x = (k[0] == 0 ? cubes[c] : cubes[c + 3]) * PX;
                    float y = (k[1] == 0 ? cubes[c + 1] : cubes[c + 4]) * PX;
                    float z = (k[2] == 0 ? cubes[c + 2] : cubes[c + 5]) * PX;
                    Vector3f pos = matrix.transformPosition(x, y, z, scratch);
                    // the whole cube samples its pixel's centre, so it shows that pixel's colour
                    buffer.addVertex(pos.x(), pos.y(), pos.z(), 0xFFFFFFFF, cubes[c + 6], cubes[c + 7],
                            OverlayTexture.NO_OVERLAY, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
