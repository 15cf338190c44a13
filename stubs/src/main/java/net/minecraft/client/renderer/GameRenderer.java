// Stand-in for the host game's class net.minecraft.client.renderer.GameRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the camera, the overlay texture, the render state and the requested post effects; a frame
 * ({@link #render}) is recorded as text in {@link #lastFrame} (each post effect with the values of its
 * uniform blocks), nothing is drawn.
 */
public class GameRenderer implements AutoCloseable {
    /** The render distance of the stand-in, in chunks. */
    private static final int RENDER_DISTANCE = 12;
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    private final GameRenderState gameRenderState = new GameRenderState();
    /**
     * Fixed at 854 by 480 here, whereas the game sizes its main render target to the window and
     * resizes it along with the window.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Set<Identifier> requestedPostEffects = new LinkedHashSet<>();
    private final LightmapRenderStateExtractor lightmap = new LightmapRenderStateExtractor();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final ScreenEffectRenderer screenEffects = new ScreenEffectRenderer();
    private SubmitNodeStorage frame = new SubmitNodeStorage();
    private final ItemStackRenderState itemInHand = new ItemStackRenderState();
    /** Host side: what the last frame drew before the GUI (its options, camera and world), as text. */
    public List<String> lastFrame = List.of();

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
        // Only the option is returned here, whereas the game also changes the field of view for
        // speed and slowness, sprinting, flying and being under water.
        return Minecraft.getInstance().options.fov().get();
    }

    /** How strongly night vision brightens the view for this entity: 1 while the effect lasts, fading out over its last 10 s. */
    public static float getNightVisionScale(LivingEntity entity, float partialTick) {
        MobEffectInstance effect = entity.getEffect(MobEffects.NIGHT_VISION);
        if (effect == null) return 0f;
        // The scale falls linearly over the last 200 ticks here, whereas the game makes it flicker
        // with a sine wave during that time.
        return effect.endsWithin(200) ? Math.max(0f, (effect.getDuration() - partialTick) / 200f) : 1f;
    }

    public void update(DeltaTracker deltaTracker) {
    }

    /** This frame's options, from the game's options (the stand-in's are the defaults). */
    public void extractOptions() {
        OptionsRenderState o = gameRenderState.optionsRenderState;
        o.glintStrength = 0.75f;
        o.glintSpeed = 0.5f;
        o.chunkSectionFadeInTime = 0.75;
        o.cloudStatus = CloudStatus.FANCY;
    }

    /**
     * A frame: the options, in a world the camera, lightmap, fog, the world, in first person the items in
     * hand, and the screen effects, the post effects requested for it (used up), then the GUI.
     */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        Minecraft mc = Minecraft.getInstance();
        frame = new SubmitNodeStorage();
        extractOptions();
        OptionsRenderState o = gameRenderState.optionsRenderState;
        frame.submitted.add("options glint strength " + o.glintStrength + " speed " + o.glintSpeed
                + ", clouds " + o.cloudStatus + ", chunk fade " + o.chunkSectionFadeInTime);
        if (mc.level != null && mc.getCameraEntity() instanceof LivingEntity entity) {
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            CameraRenderState camera = gameRenderState.levelRenderState.cameraRenderState;
            camera.pos = mainCamera.position();
            camera.entityRenderState.isDeadOrDying = entity.isDeadOrDying();
            camera.initialized = true;
            frame.submitted.add(String.format(Locale.ROOT, "camera %.2f,%.2f,%.2f yaw %.2f pitch %.2f fov %.2f", camera.pos.x,
                    camera.pos.y, camera.pos.z, mainCamera.yRot(), mainCamera.xRot(), mainCamera.getFov()));
            PoseStack poseStack = new PoseStack();
            bobHurt(camera, poseStack);
            LightmapRenderState light = gameRenderState.lightmapRenderState;
            lightmap.extract(light, partialTick);
            frame.submitted.add("lightmap ambient " + light.ambientColor.x() + "," + light.ambientColor.y() + ","
                    + light.ambientColor.z() + " brightness " + light.brightness + " darkness " + light.darknessEffectScale);
            FogData fog = fogRenderer.setupFog(mainCamera, RENDER_DISTANCE, deltaTracker, 0f, mc.level);
            frame.submitted.add("fog " + fog.environmentalStart + ".." + fog.environmentalEnd
                    + ", render distance " + fog.renderDistanceStart + ".." + fog.renderDistanceEnd);
            mc.levelRenderer.submitLevel(poseStack, gameRenderState.levelRenderState, frame, partialTick);
            if (mc.options.getCameraType().isFirstPerson()) renderItemInHand(entity, poseStack);
            screenEffects.submit(entity, new PoseStack(), frame);
        }
        for (Identifier id : requestedPostEffects) {
            PostChain chain = mc.getShaderManager().getPostChain(id, LevelTargetBundle.MAIN_TARGETS);
            if (chain != null) frame.submitted.add("post effect " + id + chain.describe());
        }
        lastFrame = frame.submitted;
        mc.gui.extractRenderState(deltaTracker, true, true);
        requestedPostEffects.clear();
    }

    /** First person: the items in the camera entity's hands (the main hand is the right one), through their models. */
    private void renderItemInHand(LivingEntity entity, PoseStack poseStack) {
        // The main hand is always drawn as the right hand here, whereas the game follows the
        // player's main arm option and swaps the sides for left-handed players.
        renderItem(entity, entity.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poseStack);
        renderItem(entity, entity.getOffhandItem(), ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poseStack);
    }

    private void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack poseStack) {
        if (stack.isEmpty()) return;
        frame.submitted.add("in hand " + context + " " + stack.getItem());
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(itemInHand, stack, context, entity.level(), entity,
                entity.getId());
        itemInHand.submit(poseStack, frame, 0xF000F0, OverlayTexture.NO_OVERLAY, EntityRenderState.NO_OUTLINE);
    }

    /** The camera tilts away from a hit while the camera entity's hurt time runs. */
    private void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
        if (Minecraft.getInstance().getCameraEntity() instanceof LivingEntity entity && entity.hurtTime > 0) {
            // The tilt falls linearly from 14 degrees and ignores the partial tick here, whereas
            // the game shapes it with a sine curve, scales it by the damage tilt option and turns
            // it towards the direction of the hit.
            float tilt = 14f * entity.hurtTime / entity.hurtDuration;
            poseStack.mulPose(Axis.ZP.rotationDegrees(tilt));
            frame.submitted.add("camera hurt tilt " + tilt);
        }
    }

    @Override
    public void close() {
        overlayTexture.close();
    }
}
