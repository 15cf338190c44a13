// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents: only the members the mod calls, written from its callers.
// Whatever sends a chat line (not a command) fires CHAT.invoker().onSendChatMessage(text).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<Chat> CHAT = new Event<>(listeners -> message -> {
        for (Chat l : listeners) l.onSendChatMessage(message);
    });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface Chat {
        void onSendChatMessage(String message);
    }
}
