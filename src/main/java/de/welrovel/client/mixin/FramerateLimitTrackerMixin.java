/*
 * Lowers the framerate limit that vanilla computes whenever the Background FPS module is enabled
 * and the game window has lost focus; the check runs again on every call, so regaining focus
 * restores the normal limit.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.platform.FramerateLimitTracker;

import de.welrovel.client.crime.module.Modules;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Caps the framerate to the configured limit while the window is not focused */
@Mixin(FramerateLimitTracker.class)
public class FramerateLimitTrackerMixin {

    // no throttling while running client game tests
    private static final boolean GAMETEST = System.getProperty("fabric.client.gametest") != null;

    @Shadow @Final private Minecraft minecraft;

    @ModifyReturnValue(method = "getFramerateLimit", at = @At("RETURN"))
    private int welrovel$background(int limit) {
        if (!GAMETEST && Modules.backgroundFps != null && Modules.backgroundFps.enabled()
            && !minecraft.getWindow().isFocused()) {
            // The minimum means the module can only lower the limit: with vanilla at 60 and a
            // configured 120, the result stays 60.
            return Math.min(limit, Modules.backgroundFpsLimit.getInt());
        }
        return limit;
    }

}
