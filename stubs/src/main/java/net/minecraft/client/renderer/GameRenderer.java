// Stand-in for the host game's class net.minecraft.client.renderer.GameRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Draws nothing; keeps the camera, the overlay texture, the render state and the requested post effects. */
public class GameRenderer implements AutoCloseable {
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Set<Identifier> requestedPostEffects = new LinkedHashSet<>();

    public Camera mainCamera() {
        return mainCamera;
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Set<Identifier> getRequestedPostEffects() {
        return requestedPostEffects;
    }

    /** The field of view of this frame: the FOV option. */
    public float getFov(float partialTick) {
        return Minecraft.getInstance().options.fov().get();
    }

    /** How strongly night vision brightens the view for this entity: 1 while the effect lasts, fading out over its last 10 s. */
    public static float getNightVisionScale(LivingEntity entity, float partialTick) {
        MobEffectInstance effect = entity.getEffect(MobEffects.NIGHT_VISION);
        if (effect == null) return 0f;
        return effect.endsWithin(200) ? Math.max(0f, (effect.getDuration() - partialTick) / 200f) : 1f;
    }

    public void update(DeltaTracker deltaTracker) {
    }

    public void extractOptions() {
    }

    /** A frame: the post effects requested for it are used up. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        requestedPostEffects.clear();
    }

    private void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
    }

    @Override
    public void close() {
        overlayTexture.close();
    }
}
