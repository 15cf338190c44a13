// Stand-in for the host game's class net.minecraft.world.entity.EntityAttachments: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Attachment points of an entity relative to its feet, before turning by the entity's yaw. */
public final class EntityAttachments {
    private final Map<EntityAttachment, Vec3> points;

    private EntityAttachments(Map<EntityAttachment, Vec3> points) {
        this.points = points;
    }

    /** The name tag sits just above the head, passengers on top. */
    public static EntityAttachments forHeight(float height) {
        Map<EntityAttachment, Vec3> m = new EnumMap<>(EntityAttachment.class);
        m.put(EntityAttachment.NAME_TAG, new Vec3(0, height + 0.5, 0));
        m.put(EntityAttachment.PASSENGER, new Vec3(0, height, 0));
        // WARDEN_CHEST gets no point, so get throws for it; the game gives it a default at half
        // the height.
        m.put(EntityAttachment.VEHICLE, Vec3.ZERO);
        return new EntityAttachments(m);
    }

    /** The point turned by the yaw in degrees, or null when the entity has no such attachment. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        Vec3 p = index == 0 ? points.get(attachment) : null;
        return p == null ? null : p.yRot(-yRot * (float) (Math.PI / 180));
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        Vec3 p = getNullable(attachment, index, yRot);
        if (p == null)
            throw new IllegalStateException("No attachment " + attachment + " " + index);
        return p;
    }
}
