// Stand-in for the host game's class net.minecraft.client.model.geom.PartPose: only the members the mod calls, written from its callers.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot,
                       float xScale, float yScale, float zScale) {
    public static final PartPose ZERO = new PartPose(0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0f, 0f, 0f, 1f, 1f, 1f);
    }
}
