// Stand-in for the host game's class net.minecraft.client.renderer.rendertype.RenderTypes: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    private static RenderType textured(String name, RenderPipeline pipeline, Identifier texture) {
        return CACHE.computeIfAbsent(name + "/" + texture, k -> RenderType.create(name,
                RenderSetup.builder(pipeline).withTexture("Sampler0", texture).createRenderSetup()));
    }

    public static RenderType entitySolid(Identifier texture) {
        return textured("entity_solid", RenderPipelines.ENTITY_SOLID, texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        return textured("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return textured("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType eyes(Identifier texture) {
        return textured("eyes", RenderPipelines.EYES, texture);
    }
}
