// Stand-in for the host game's class com.mojang.renderpearl.api.pipeline.RenderPipeline: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

/** A named pipeline; nothing is compiled here. */
public class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) {
        this.location = location;
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
