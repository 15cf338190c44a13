// Stand-in for the host game's class net.minecraft.client.gui.contextualbar.LocatorBar: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.contextualbar;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The bar above the hotbar that points at other players; the mod draws its waypoints onto it. */
public class LocatorBar {
    /** Bar height and its distance above the bottom edge. */
    private static final int HEIGHT = 5;
    private static final int BOTTOM_GAP = 24;
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("hud/locator_bar_background");

    /** The bar's background, as wide as the hotbar. */
    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        // Only the background is drawn here, unlike the game's bar, which also draws markers for
        // the tracked players.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, g.guiWidth() / 2 - 91, top(Minecraft.getInstance().getWindow()), 182, HEIGHT);
    }

    public int top(Window window) {
        return window.getGuiScaledHeight() - BOTTOM_GAP - HEIGHT;
    }
}
