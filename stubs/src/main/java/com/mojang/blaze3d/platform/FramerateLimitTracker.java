// Stand-in for the host game's class com.mojang.blaze3d.platform.FramerateLimitTracker: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class FramerateLimitTracker {
    private final Minecraft minecraft;
    private int framerateLimit = 260;

    public FramerateLimitTracker(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int getFramerateLimit() {
        // Always the set value here; the game's tracker throttles it when the window is minimised
        // or idle.
        return framerateLimit;
    }

    public void setFramerateLimit(int limit) {
        this.framerateLimit = limit;
    }
}
