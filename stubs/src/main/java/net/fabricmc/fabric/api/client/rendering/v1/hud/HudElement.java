// Stand-in for the Fabric API's interface net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
