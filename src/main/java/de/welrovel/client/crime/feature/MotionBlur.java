package de.welrovel.client.crime.feature;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.PostChainAccessor;
import de.welrovel.client.mixin.PostPassAccessor;

import java.nio.ByteBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.lwjgl.system.MemoryStack;

/**
 * Drive of the built-in <b>motion blur</b> module. Four effects under one module, each a post-chain
 * selected by the blur mode; every frame the effect's {@code BlurConfig} uniform is written and the
 * post-effect is requested.
 */
public final class MotionBlur {

    /**
     * Indexed by the blur mode, so the order must match it: 0 Badlion, 1 soft, 2 camera, 3 radial.
     */
    private static final String[] EFFECTS = {"blur_badlion", "blur_soft", "blur_camera", "blur_radial"};

    private static long lastNanos;
    private static float lastYaw;
    private static float lastPitch;
    private static boolean hasLast;

    /** Eased movement speed for the radial blur. */
    private static float speed;

    /** Time accumulated by the soft blur towards its next pulse on the 60 fps grid. */
    private static float softClock;

    /** A failure while applying the effect turns it off instead of failing every single frame. */
    private static boolean broken;

    private MotionBlur() {
    }

    /** Applies the selected effect for this game frame, or nothing, and turns itself off when broken. */
    public static void apply(GameRenderer renderer, Minecraft mc) {
        if (broken || Modules.motionBlur == null || !Modules.motionBlur.enabled()
                || mc.level == null || mc.player == null) {
            // Dropping the last sample makes the first frame after a pause use 1/60 s and zero
            // turn, instead of one huge jump.
            hasLast = false;
            return;
        }

        long now = System.nanoTime();
        // Clamped to 0.1 ms to 100 ms so a long stall neither wipes out the decay nor reads as a
        // near-zero turn speed.
        float dt = hasLast ? Mth.clamp((now - lastNanos) / 1.0E9f, 0.0001f, 0.1f) : 1f / 60f;
        lastNanos = now;

        Camera camera = renderer.mainCamera();
        float yaw = camera.yRot();
        float pitch = camera.xRot();
        // Wrapped to one turn. For example, 350 to 10 degrees reads as 20, not -340.
        float dYaw = hasLast ? Mth.wrapDegrees(yaw - lastYaw) : 0f;
        // Pitch stays within ±90, so it needs no wrap.
        float dPitch = hasLast ? pitch - lastPitch : 0f;
        lastYaw = yaw;
        lastPitch = pitch;
        hasLast = true;

        int mode = Modules.blurMode.index();
        float s = Modules.blurStrength.get() / 100f;
        float strength = 0f;
        float vx = 0f;
        float vy = 0f;

        switch (mode) {
            case 0 -> // Badlion: per-frame decay, scaled by the frame time so it holds across frame rates
                    strength = (float) Math.pow(s * 0.92f, dt * 60f);
            case 1 -> { // Soft: a constant blend
                strength = s;
                softClock += dt; // pulse on the 60 fps grid, catching up after a hitch
                if (softClock >= 1f / 60f) {
                    vx = 1f;
                    // In this mode vx = 1 only marks a pulse frame. The leftover is capped at one
                    // frame, so a hitch yields at most one extra pulse on the next frame, not a
                    // burst.
                    softClock = Math.min(softClock - 1f / 60f, 1f / 60f);
                }
            }
            case 2 -> { // Camera blur: the trail the head swept this frame
                float vFov = camera.getFov();
                // The negated test also catches NaN.
                if (!(vFov > 1f)) { // no usable camera fov: fall back to the configured one
                    vFov = (float) mc.options.fov().get();
                }
                // A minimised window can report height 0.
                float aspect = (float) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());
                // For example, vFov 70 at 16:9: tan 35° = 0.700, times 1.778 = 1.245, atan =
                // 51.2°, doubled gives about 102.5°.
                float hFov = 2f * (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(vFov / 2f)) * aspect));
                float shutter = s / 30f;

                // This is the share of the screen swept during the shutter. For example, s = 1
                // gives a 1/30 s shutter, and 300°/s over 102.5° gives 0.098.
                vx = Mth.clamp(dYaw / dt / hFov * shutter, -0.15f, 0.15f);
                vy = Mth.clamp(dPitch / dt / vFov * shutter, -0.15f, 0.15f);
                // A shift below about 0.0003 of the screen is skipped.
                if (vx * vx + vy * vy < 1.0e-7f) {
                    return; // standing still: nothing to smear
                }
            }
            default -> { // Radial: a zoom that only a deliberate move may switch on
                LocalPlayer p = mc.player;
                // This is the distance in blocks since the previous tick's position.
                float target = (float) Math.sqrt(p.distanceToSqr(p.xo, p.yo, p.zo));
                if (target > 8f) {
                    target = 0f; // a jump this large is a teleport, not movement
                }
                // At 60 fps this closes 10% of the gap per frame.
                speed += (target - speed) * Math.min(1f, dt * 6f); // eased toward the measured speed
                // A speed of 0.22 blocks per tick gives none and 0.72 gives full; at s = 1 the cap
                // is 0.14.
                strength = s * 0.14f * Mth.clamp((speed - 0.22f) / 0.5f, 0f, 1f);
                if (strength < 0.002f) {
                    return;
                }
            }
        }

        Identifier id = Identifier.fromNamespaceAndPath("welrovel", EFFECTS[mode]);
        try {
            // A chain that isn't available yet is skipped this frame and tried again next frame.
            PostChain chain = mc.getShaderManager().getPostChain(id, LevelTargetBundle.MAIN_TARGETS);
            if (chain == null) {
                return;
            }
            write(chain, strength, vx, vy);
            renderer.getRequestedPostEffects().add(id);
        } catch (RuntimeException e) { // never again this session
            WelroVelClient.LOGGER.warn("Motion blur turned off", e);
            broken = true;
        }
    }

    /** Writes the BlurConfig uniform of every pass: the strength, then the view shift as a vec2, in std140 layout. */
    private static void write(PostChain chain, float strength, float vx, float vy) {
        for (PostPass pass : ((PostChainAccessor) chain).welrovel$passes()) {
            var uniforms = ((PostPassAccessor) pass).welrovel$customUniforms();
            GpuBuffer buffer = uniforms.get("BlurConfig");
            if (buffer == null) {
                continue;
            }
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // std140 puts the float at offset 0 and the vec2 at 8, so the shader's block must
                // declare them in that order.
                ByteBuffer data = Std140Builder.onStack(stack, (int) buffer.size())
                        .putFloat(strength).putVec2(vx, vy).get();
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
            }
        }
    }
}
