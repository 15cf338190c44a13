// Stand-in for the host game's class net.minecraft.network.chat.ChatType: the mod only receives ChatType.Bound in the
// chat-receive event and never calls it, so neither has members.
package net.minecraft.network.chat;

public class ChatType {
    public static class Bound {
    }
}
