// Stand-in for the host game's class net.minecraft.network.chat.ClickEvent: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

public interface ClickEvent {
    record OpenUrl(java.net.URI uri) implements ClickEvent {
    }

    record RunCommand(String command) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }

    record CopyToClipboard(String value) implements ClickEvent {
    }
}
