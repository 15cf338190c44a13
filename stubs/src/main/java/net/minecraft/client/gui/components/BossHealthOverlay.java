// Stand-in for the host game's class net.minecraft.client.gui.components.BossHealthOverlay: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The boss bars at the top of the HUD, by boss id; a bar is drawn as its name (the bar itself is not recorded). */
public class BossHealthOverlay {
    private final Map<UUID, Component> events = new LinkedHashMap<>();

    /** The bars from 12 px down, 19 px apart, until a third of the screen is filled. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int y = 12;
        for (Component name : events.values()) {
            graphics.centeredText(Minecraft.getInstance().font, name, graphics.guiWidth() / 2, y - 9, -1);
            y += 19;
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    /** Host side: the server shows a boss bar. */
    public void add(UUID id, Component name) {
        events.put(id, name);
    }

    /** Host side: the server takes a boss bar away. */
    public void remove(UUID id) {
        events.remove(id);
    }

    /** Host side: all bars gone (leaving a world). */
    public void reset() {
        events.clear();
    }
}
