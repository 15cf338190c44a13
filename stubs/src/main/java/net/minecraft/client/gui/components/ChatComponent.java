// Stand-in for the host game's class net.minecraft.client.gui.components.ChatComponent: only the members the mod's chat hooks name, written from them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The chat ({@code mc.gui.hud.getChat()}): the messages, newest first, and their drawn lines, newest
 * at index 0. Plain: one line per message, no wrapping, no scrolling by the user.
 */
public class ChatComponent {
    private static final int MAX = 100;
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;
    private final Minecraft minecraft;
    private final List<GuiMessage> messages = new ArrayList<>();
    private final List<GuiMessage.Line> lines = new ArrayList<>();
    private int scroll;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A line of the client's own. */
    public void addMessage(Component message) {
        addMessage(message, GuiMessageSource.SYSTEM_CLIENT);
    }

    public void addMessage(Component message, GuiMessageSource source) {
        GuiMessage guiMessage = new GuiMessage(minecraft.gui.hud.getGuiTicks(), message, source);
        addLines(guiMessage);
        messages.addFirst(guiMessage);
        while (messages.size() > MAX) messages.removeLast();
    }

    /** The drawn lines of one message, put in front of the line list. */
    private void addLines(GuiMessage message) {
        lines.addFirst(new GuiMessage.Line(message, message.content().getVisualOrderText(), true));
        while (lines.size() > MAX) lines.removeLast();
    }

    /** Builds the line list again from the messages, oldest first. */
    public void rebuild() {
        lines.clear();
        for (int i = messages.size() - 1; i >= 0; i--) addLines(messages.get(i));
    }

    /** Host side: the stored messages, newest first. */
    public List<GuiMessage> messages() {
        return messages;
    }

    /** Host side: the drawn lines, newest first. */
    public List<GuiMessage.Line> lines() {
        return lines;
    }

    /**
     * Fixed at 1 here, unlike the game, where the chat scale comes from the chat scale option.
     */
    public double scale() {
        return 1.0;
    }

    /**
     * Fixed at 320 here, unlike the game, where the width follows the chat width option.
     */
    public int width() {
        return WIDTH;
    }

    private int entryHeight() {
        return (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
    }

    public int linesPerPage() {
        return Math.max(1, HEIGHT / entryHeight());
    }

    /**
     * Draws the visible lines upwards from 40 pixels above the bottom; unless focused, only lines
     * younger than 200 ticks.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int ticks, boolean focused) {
        float scale = (float) scale();
        int bottom = Mth.floor((graphics.guiHeight() - 40) / scale);
        int entryHeight = entryHeight();
        int color = (Math.round(minecraft.options.chatOpacity().get().floatValue() * 255.0f) << 24) | 0xFFFFFF;
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(4.0f, 0.0f);
        for (int i = Math.min(lines.size() - scroll, linesPerPage()) - 1; i >= 0; i--) {
            GuiMessage.Line line = lines.get(i + scroll);
            // A line vanishes at once at 200 ticks here, unlike the game, which fades it out over
            // its last ticks.
            if (!focused && ticks - line.addedTime() >= 200) continue;
            int top = bottom - i * entryHeight - entryHeight;
            graphics.text(minecraft.font, line.content(), 0, top + 1, color);
        }
        graphics.pose().popMatrix();
    }
}
