package de.welrovel.client.emote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.bb.BBAnimation;
import de.welrovel.client.bb.BBModel;
import de.welrovel.client.bb.BBRenderer;
import de.welrovel.client.cosmetic.RemoteCatalog;
import de.welrovel.client.render.Icons;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * An emote: a Blockbench animation plus an action wheel {@link #icon()}. If the catalog entry
 * marks a prop, {@code emotes/props/<id>.bbmodel} is loaded and rendered with its {@code emote}
 * animation. The icon is a stack, not a texture: the wheel draws it with {@code g.item}.
 * The id is the Blockbench animation name.
 */
public final class Emote {

    private static final String[] PARTS = {
        "Head", "Body", "RightArm", "LeftArm", "RightLeg", "LeftLeg"};
    /**
     * Blockbench stores angles in degrees, and ModelPart rotations are in radians.
     */
    private static final float DEG = (float) (Math.PI / 180);

    /** Seconds over which the animation fades in at the start and out at the end. */
    private static final float BLEND = 0.25F;

    /** The pivot of the root rotation, at the hips. */
    private static final Vector3f HIPS = new Vector3f(0.0F, 12.0F, 0.0F);

    /**
     * Insertion order is the catalog order, which the wheel shows. The map is only replaced as a
     * whole after a complete load.
     */
    private static final Map<String, Emote> ALL = new LinkedHashMap<>();

    public final String id;
    public final String label;
    public final int color;
    private final String icon;
    private final BBAnimation anim;
    /** The prop, or {@code null} for an emote without a prop. */
    private final BBModel prop;
    public final int duration;

    private ItemStack iconStack;

    private Emote(String id, String label, int color, String icon, BBAnimation anim, BBModel prop) {
        this.id = id;
        this.label = label;
        this.color = color;
        this.icon = icon;
        this.anim = anim;
        this.prop = prop;
        // The duration is in ticks: a 1.5 s animation gives round(1.5 * 20) = 30. A looping one
        // never ends by itself.
        this.duration = anim.loop == BBAnimation.Loop.LOOP
            ? Integer.MAX_VALUE : Math.round(anim.length * 20);
    }

    /** Loads the emote rig and the catalog from the remote catalog; on failure the old set stays. */
    public static void load() {
        // New entries go into a separate map, so a failure partway through leaves the current set
        // untouched.
        Map<String, Emote> next = new LinkedHashMap<>();
        try (InputStream model = RemoteCatalog.open("emotes/emotes.bbmodel")) {
            BBModel rig = BBModel.load("emotes", model);
            for (JsonElement e : RemoteCatalog.index("emotes/index.json")) {
                JsonObject o = e.getAsJsonObject();
                BBAnimation anim = rig.animation(o.get("id").getAsString());
                if (anim == null) continue; // a catalog entry without an animation is ignored
                // "#3FA9F5" loses the '#', is parsed as hex and made opaque: 0xFF3FA9F5. A missing
                // or malformed color throws and aborts the whole load.
                int color = 0xFF000000 | Integer.parseInt(o.get("color").getAsString().substring(1), 16);
                String id = o.get("id").getAsString();
                // Prop errors only drop the prop, because loadProp catches them itself.
                BBModel prop = o.has("prop") && o.get("prop").getAsBoolean() ? loadProp(id) : null;
                Emote emote = new Emote(id, o.get("label").getAsString(), color,
                    o.get("icon").getAsString(), anim, prop);
                // A duplicate id replaces the earlier emote but keeps the earlier position.
                next.put(emote.id, emote);
            }
            ALL.clear();
            ALL.putAll(next);
        } catch (Exception ex) {
            WelroVelClient.LOGGER.error("Could not load emotes", ex);
        }
    }

    /** Loads the emote's prop ({@code emotes/props/<id>.bbmodel}) or {@code null}. */
    private static BBModel loadProp(String id) {
        try (InputStream in = RemoteCatalog.open("emotes/props/" + id + ".bbmodel")) {
            // A null stream means there is no prop. That is not logged as an error.
            return in == null ? null : BBModel.load("emote_" + id, in);
        } catch (Exception ex) {
            WelroVelClient.LOGGER.error("Could not load the prop of emote {}", id, ex);
            return null;
        }
    }

    public static List<Emote> all() {
        // This is a snapshot, so a later load() does not change a list a caller already holds.
        return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
    }

    public static Emote byId(String id) {
        return ALL.get(id);
    }

    /** The stack drawn by the action wheel. */
    public ItemStack icon() {
        // The icon is cached only once Icons are ready. Before that EMPTY is returned uncached, so
        // the next call tries again.
        if (iconStack == null) {
            if (!Icons.ready()) return ItemStack.EMPTY;
            iconStack = Icons.of(icon);
        }
        return iconStack;
    }

    /** Fade factor 0..1 at the beginning and end of the animation. */
    private float weight(float seconds) {
        // With BLEND 0.25, at 0.1 s the weight is 0.4. For a 2 s animation, at 1.9 s it is also
        // 0.4. Looping animations only fade in.
        float weight = Math.min(1.0F, seconds / BLEND);
        if (anim.loop != BBAnimation.Loop.LOOP) {
            weight = Math.min(weight, (anim.length - seconds) / BLEND);
        }
        // Past the end of a non-looping animation the weight is negative, so it is clamped to 0.
        return Math.max(0.0F, weight);
    }

    /**
     * Whether the player should not be drawn at this point: the animation scales the body
     * down to (almost) zero. Without a body scale channel the player always shows.
     */
    public boolean hidesPlayer(float ticks) {
        float seconds = ticks / 20.0F;
        float[] v = new float[3];
        if (!anim.sample("Body", BBAnimation.Channel.SCALE, anim.localTime(seconds), v)) return false;
        // Only the Y scale counts, blended from the unscaled 1 so the player reappears while
        // fading.
        return Mth.lerp(weight(seconds), 1.0F, v[1]) < 0.05F;
    }

    /**
     * Renders the prop with its {@code emote} animation, scaled in and out with the fade weight
     * around a pivot 1.5 units up.
     */
    public void renderProp(PoseStack ps, SubmitNodeCollector collector, int light,
                           HumanoidModel<?> player, float ticks) {
        if (prop == null) return;
        float seconds = ticks / 20.0F;
        float weight = weight(seconds);
        if (weight <= 0.0F) return;

        ps.pushPose();
        // Translate, scale, translate back scales around the point 1.5 units up instead of the
        // origin.
        ps.translate(0.0F, 1.5F, 0.0F);
        ps.scale(weight, weight, weight);
        ps.translate(0.0F, -1.5F, 0.0F);
        BBRenderer.render(prop, ps, collector, light, player, prop.animation("emote"), seconds);
        ps.popPose();
    }

    /** Poses the model parts from the animation, blended with the fade weight. */
    public void apply(HumanoidModel<?> m, float ticks) {
        float seconds = ticks / 20.0F;
        float weight = weight(seconds);
        if (weight <= 0.0F) return;

        float t = anim.localTime(seconds);
        float[] v = new float[3];

        for (String name : PARTS) {
            ModelPart part = BBRenderer.anchor(m, name);
            if (anim.sample(name, BBAnimation.Channel.ROTATION, t, v)) {
                // X and Y are negated and Z is kept. Positions and the root use the same
                // convention.
                part.xRot = Mth.lerp(weight, part.xRot, -v[0] * DEG);
                part.yRot = Mth.lerp(weight, part.yRot, -v[1] * DEG);
                part.zRot = Mth.lerp(weight, part.zRot, v[2] * DEG);
            }
            if (anim.sample(name, BBAnimation.Channel.POSITION, t, v)) {
                // Position is added to the current offset, scaled by weight. Rotation and scale
                // are lerped from the current value instead.
                part.x -= v[0] * weight;
                part.y -= v[1] * weight;
                part.z += v[2] * weight;
            }
            if (anim.sample(name, BBAnimation.Channel.SCALE, t, v)) {
                part.xScale = Mth.lerp(weight, part.xScale, v[0]);
                part.yScale = Mth.lerp(weight, part.yScale, v[1]);
                part.zScale = Mth.lerp(weight, part.zScale, v[2]);
            }
        }

        // Root: rotation about the hips, position on top.
        float rx = 0.0F, ry = 0.0F, rz = 0.0F;
        if (anim.sample("Root", BBAnimation.Channel.ROTATION, t, v)) {
            // Root rotation fades by multiplying from zero. It is assigned below, not added.
            rx = -v[0] * DEG * weight;
            ry = -v[1] * DEG * weight;
            rz = v[2] * DEG * weight;
        }
        Vector3f offset = new Vector3f();
        if (anim.sample("Root", BBAnimation.Channel.POSITION, t, v)) {
            offset.set(-v[0], -v[1], v[2]).mul(weight);
        }
        // Adding HIPS minus the rotated HIPS keeps the hips in place. 180° about X maps (0,12,0)
        // to (0,-12,0), so the offset gains (0,24,0).
        if (rx != 0.0F || ry != 0.0F || rz != 0.0F) {
            Vector3f turned = new Matrix4f().rotateZYX(rz, ry, rx)
                .transformPosition(new Vector3f(HIPS));
            offset.add(HIPS).sub(turned);
        }
        // Root rotation overwrites any earlier value; root position is added on top.
        ModelPart root = m.root();
        root.xRot = rx;
        root.yRot = ry;
        root.zRot = rz;
        root.x += offset.x;
        root.y += offset.y;
        root.z += offset.z;
    }
}
