// Stand-in for the host game's class net.minecraft.network.chat.HoverEvent: only the members the mod calls, written from its callers.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
