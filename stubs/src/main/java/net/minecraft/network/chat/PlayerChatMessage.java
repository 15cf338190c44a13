// Stand-in for the host game's class net.minecraft.network.chat.PlayerChatMessage: the mod only receives it in the
// chat-receive event and never calls it, so it has no members.
package net.minecraft.network.chat;

public class PlayerChatMessage {
}
