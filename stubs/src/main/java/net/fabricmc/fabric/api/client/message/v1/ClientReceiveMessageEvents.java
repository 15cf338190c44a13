// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public final class ClientReceiveMessageEvents {
    /** A chat message arrived; signedMessage, sender and params are null for a message without a known sender. */
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
        for (Chat l : listeners) l.onReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp);
    });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender,
                ChatType.Bound params, Instant receptionTimestamp);
    }
}
