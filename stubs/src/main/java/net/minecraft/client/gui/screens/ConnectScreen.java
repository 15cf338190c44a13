// Stand-in for the host game's class net.minecraft.client.gui.screens.ConnectScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/** Shown while joining a server. Here the join happens at once: a world exists afterwards. */
public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
    }

    /** Joins the server; the last argument (transfer state) is unused here. */
    public static void startConnecting(Screen parent, Minecraft mc, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        // The game connects in the background and keeps this screen until login ends; here this
        // screen is set and cleared again within this call.
        mc.gui.setScreen(new ConnectScreen(parent));
        mc.joinWorld(data != null ? data.ip : address.toString());
        FabricHost.join(mc);
        mc.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title.getString(), width / 2, height / 2 - 20, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
