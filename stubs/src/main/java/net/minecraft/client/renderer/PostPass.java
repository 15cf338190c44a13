// Stand-in for the host game's class net.minecraft.client.renderer.PostPass: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.HashMap;
import java.util.Map;

public class PostPass {
    private final String name;
    private final Map<String, GpuBuffer> customUniforms;

    public PostPass(String name, Map<String, GpuBuffer> customUniforms) {
        this.name = name;
        this.customUniforms = new HashMap<>(customUniforms);
    }

    public String name() {
        return name;
    }
}
