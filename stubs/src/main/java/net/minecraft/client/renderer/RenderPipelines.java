// Stand-in for the host game's class net.minecraft.client.renderer.RenderPipelines: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI = create("pipeline/gui");
    public static final RenderPipeline GUI_TEXTURED = create("pipeline/gui_textured");
    public static final RenderPipeline GUI_TEXT = create("pipeline/gui_text");
    public static final RenderPipeline GLINT = create("pipeline/glint");
    public static final RenderPipeline ENTITY_SOLID = create("pipeline/entity_solid");
    public static final RenderPipeline ENTITY_CUTOUT = create("pipeline/entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT = create("pipeline/entity_translucent");
    public static final RenderPipeline EYES = create("pipeline/eyes");
    public static final RenderPipeline LINES = create("pipeline/lines");

    private RenderPipelines() {
    }

    /**
     * Each pipeline is made from its location alone here, whereas the game builds its pipelines
     * with shaders, vertex format and blend state.
     */
    private static RenderPipeline create(String path) {
        return new RenderPipeline(Identifier.withDefaultNamespace(path));
    }
}
