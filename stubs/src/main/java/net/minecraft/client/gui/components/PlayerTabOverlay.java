// Stand-in for the host game's class net.minecraft.client.gui.components.PlayerTabOverlay: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** The player list shown while Tab is held; the mod hooks its ping column and its names. */
public class PlayerTabOverlay {
    /** One row per online player, centred: the name, then the ping column (13 wide) at the row's right end. */
    public void extractRenderState(GuiGraphicsExtractor g, int width) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        int pingWidth = 13;
        int y = 10;
        for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
            Component name = getNameForDisplay(info);
            int slotWidth = mc.font.width(name) + 4 + pingWidth;
            int x = (width - slotWidth) / 2;
            g.text(mc.font, name, x, y, -1, true);
            extractPingIcon(g, slotWidth, x, y, info);
            y += 9;
        }
    }

    /**
     * Empty here, so no ping icon appears, unlike the game, which draws a signal sprite chosen by
     * the player's latency.
     */
    protected void extractPingIcon(GuiGraphicsExtractor g, int slotWidth, int xo, int yo, PlayerInfo info) {
    }

    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().name());
    }
}
