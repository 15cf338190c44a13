package de.welrovel.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.WelroVelClient;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

/**
 * Reads the split head that Simple Voice Animations stores on ModelPart,
 * through reflection.
 *
 * All of this is off unless that mod is installed, and leaves the head
 * alone when its fields cannot be found or read.
 */
public final class VoiceHead {
    private static final boolean LOADED =
            FabricLoader.getInstance().isModLoaded("simplevoiceanimations");

    private static Field split;
    private static Field height;
    private static Field rotation;
    private static Field distance;
    /**
     * The field scan runs at most once. A failed scan, or a later read failure, is remembered by
     * split being null.
     */
    private static boolean searched;

    private VoiceHead() {}

    /** {height, rotation, distance} of a split head, else null. */
    public static float[] split(ModelPart head) {
        if (!LOADED || !find())
            return null;
        try {
            if (!split.getBoolean(head))
                return null;
            float rot = rotation.getFloat(head);
            float lift = distance.getFloat(head);
            // A split head with neither rotation nor lift is treated as not split.
            return (rot == 0.0F && lift == 0.0F)
                    ? null : new float[] {height.getFloat(head), rot, lift};
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Clearing split makes find() return false from now on, so the head is left alone for
            // the rest of the session.
            split = null;
            return null;
        }
    }

    /** The transform of a split head's upper part, around y = split height. */
    public static Matrix4f lid(float[] s) {
        // JOML post-multiplies, so a point passes through the last translate first. The line y =
        // -s[0], z = 4 is moved to the origin, rotated about X, moved back, and finally shifted by
        // -16 * s[2] in y.
        return new Matrix4f()
                .translate(0.0F, -s[2] * 16.0F, 0.0F)
                        //s[2] = split distance, lifts the lid
                .translate(0.0F, -s[0], 4.0F)
                        //s[0] = split height, the pivot line
                .rotateX(-s[1])
                        //s[1] = split rotation
                .translate(0.0F, s[0], -4.0F);
    }

    public static boolean onLid(float[] s, float y) {
        // Only points with y less than -s[0] belong to the lid, the part the transform moves.
        return y < -s[0];
    }

    /** Scales to pixel units, applies the lid transform and scales back, or does nothing. */
    public static void applyToPose(PoseStack ps, ModelPart head) {
        float[] s = split(head);
        if (s == null)
            return;
        // lid works in pixel units. Scaling by 1/16 first and by 16 after keeps the rest of the
        // pose in its own units. A lift of 16 pixels thus moves the head by 1 unit of the pose.
        ps.scale(0.0625F, 0.0625F, 0.0625F);
        ps.mulPose(lid(s));
        ps.scale(16.0F, 16.0F, 16.0F);
    }

    private static boolean find() {
        if (!searched) {
            searched = true;
            /*
             * Matched by the end of the field name and its type. If one of
             * the fields is missing, the split head stays off.
             */
            for (Field f : ModelPart.class.getDeclaredFields()) {
                String n = f.getName();
                if (n.endsWith("splitHead") && f.getType() == boolean.class)
                    split = f;
                else if (n.endsWith("splitHeight") && f.getType() == float.class)
                    height = f;
                else if (n.endsWith("splitRotation") && f.getType() == float.class)
                    rotation = f;
                else if (n.endsWith("splitDistance") && f.getType() == float.class)
                    distance = f;
            }
            if (split == null || height == null || rotation == null || distance == null) {
                WelroVelClient.LOGGER.info("Simple Voice Animations found, but not its split head fields");
                // searched stays true, so the fields are not searched again.
                split = null;
                return false;
            }
            for (Field f : new Field[] {split, height, rotation, distance})
                f.setAccessible(true);
        }
        return split != null;
    }
}
