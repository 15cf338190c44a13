// Stand-in for the host game's class net.minecraft.client.multiplayer.chat.GuiMessage: only the members the mod calls, written from its callers.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiMessage {
    private final int addedTime;
    private final Component content;
    private final GuiMessageSource source;

    public GuiMessage(int addedTime, Component content, GuiMessageSource source) {
        this.addedTime = addedTime;
        this.content = content;
        this.source = source;
    }

    public int addedTime() {
        return addedTime;
    }

    public Component content() {
        return content;
    }

    public GuiMessageSource source() {
        return source;
    }

    /** One drawn line of a message. */
    public record Line(GuiMessage parent, FormattedCharSequence content, boolean endOfEntry) {
        public int addedTime() {
            return parent.addedTime();
        }
    }
}
