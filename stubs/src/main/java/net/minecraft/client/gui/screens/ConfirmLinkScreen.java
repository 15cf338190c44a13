// Stand-in for the host game's class net.minecraft.client.gui.screens.ConfirmLinkScreen: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Asks before a web link is opened. No browser exists here, so either answer returns to the parent. */
public class ConfirmLinkScreen extends ConfirmScreen {
    /**
     * The trusted flag is ignored here, unlike the game, which adds a warning to the message when
     * the link is not trusted.
     */
    private ConfirmLinkScreen(Screen parent, URI url, boolean trusted) {
        super(open -> Minecraft.getInstance().gui.setScreen(parent), Component.literal("Open this link?"),
                Component.literal(url.toString()), Component.literal("Open"), Component.literal("Cancel"));
    }

    public static void confirmLinkNow(Screen parent, URI url, boolean trusted) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, url, trusted));
    }
}
