// Stand-in for the host game's class net.minecraft.client.gui.components.BossHealthOverlay: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The boss bars at the top of the HUD, by boss id: each bar (its background, then its progress part) with its name above. */
public class BossHealthOverlay {
    /**
     * Every bar uses these same two sprites whatever its color or overlay, unlike the game, which
     * picks the bar's sprites by its color and draws notch overlays.
     */
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("boss_bar/background");
    private static final Identifier PROGRESS = Identifier.withDefaultNamespace("boss_bar/progress");
    private final Map<UUID, Component> events = new LinkedHashMap<>();
    /** Host side: how far each bar is filled (0..1). */
    private final Map<UUID, Float> progress = new HashMap<>();

    /** The bars 182 px wide, from 12 px down, 19 px apart, until a third of the screen is filled. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int x = graphics.guiWidth() / 2 - 91;
        int y = 12;
        for (Map.Entry<UUID, Component> e : events.entrySet()) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, x, y, 182, 5);
            int part = Math.round(182 * progress.get(e.getKey()));
            if (part > 0) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PROGRESS, x, y, part, 5);
            graphics.centeredText(Minecraft.getInstance().font, e.getValue(), graphics.guiWidth() / 2, y - 9, -1);
            y += 19;
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    /** Host side: the server shows a boss bar, filled to progress (0..1), or changes it. */
    public void add(UUID id, Component name, float progress) {
        events.put(id, name);
        this.progress.put(id, Math.clamp(progress, 0f, 1f));
    }

    /** Host side: the server takes a boss bar away. */
    public void remove(UUID id) {
        events.remove(id);
        progress.remove(id);
    }

    /** Host side: all bars gone (leaving a world). */
    public void reset() {
        events.clear();
        progress.clear();
    }
}
