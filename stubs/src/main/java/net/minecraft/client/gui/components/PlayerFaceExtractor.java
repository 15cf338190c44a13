// Stand-in for the host game's class net.minecraft.client.gui.components.PlayerFaceExtractor: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/** Draws a player's face from the skin; nothing is drawn here. */
public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    /**
     * The game's PlayerFaceExtractor draws the skin's face and hat layers here.
     */
    public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) {
    }
}
