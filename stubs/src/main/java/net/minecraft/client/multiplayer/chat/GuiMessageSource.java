// Stand-in for the host game's enum net.minecraft.client.multiplayer.chat.GuiMessageSource: only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource {
    PLAYER,
    SYSTEM_SERVER,
    SYSTEM_CLIENT
}
