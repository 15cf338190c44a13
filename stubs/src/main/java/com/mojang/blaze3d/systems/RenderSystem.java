// Stand-in for the host game's class com.mojang.blaze3d.systems.RenderSystem: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

import org.jspecify.annotations.Nullable;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static @Nullable GpuDevice tryGetDevice() {
        return DEVICE;
    }

    /**
     * Checks nothing here; the game's version throws when called off the render thread.
     */
    public static void assertOnRenderThread() {
    }
}
