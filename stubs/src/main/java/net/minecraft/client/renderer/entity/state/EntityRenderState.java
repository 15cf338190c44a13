// Stand-in for the host game's class net.minecraft.client.renderer.entity.state.EntityRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public static final int NO_OUTLINE = 0;

    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public boolean isDiscrete;
    public boolean displayFireAnimation;
    public int lightCoords = 0xF000F0;
    public int outlineColor = NO_OUTLINE;
    public @Nullable Component nameTag;
    public @Nullable Vec3 nameTagAttachment;
    public @Nullable Component scoreText;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    /** Extra data attached by the mod (the Fabric render-state data). */
    private final Map<RenderStateDataKey<?>, Object> data = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(RenderStateDataKey<T> key, @Nullable T value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public void clearData() {
        data.clear();
    }

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
