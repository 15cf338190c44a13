// Stand-in for the host game's class net.minecraft.client.gui.components.PlayerTabOverlay: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** The player list shown while Tab is held; the mod hooks its ping column and its names. */
public class PlayerTabOverlay {
    public void extractRenderState(GuiGraphicsExtractor g, int width) {
    }

    protected void extractPingIcon(GuiGraphicsExtractor g, int slotWidth, int xo, int yo, PlayerInfo info) {
    }

    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().name());
    }
}
