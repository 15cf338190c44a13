/*
 * Rewrites incoming chat components before they are stored. compact folds a run of identical
 * messages into the newest copy with a repeat count, and time puts the arrival time in front. Both
 * check their module switch on every call; compact keeps the last text and the run length in
 * static fields.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.module.Modules;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

/**
 * Chat zusammenfassen und Chat-Uhrzeit: gleiche Nachrichten hintereinander
 * stehen nur einmal da, mit (x2), (x3) …; auf Wunsch steht die Uhrzeit vor
 * jeder Nachricht. Aufgerufen vom Chat-Hook, bevor die Nachricht gespeichert wird.
 */
public final class ChatLines {

    private ChatLines() {}

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** Text of the last message that arrived and how often it came in a row. */
    private static String last;
    /**
     * Length of the current run of last; 1 for a new message.
     */
    private static int count;

    /**
     * Repeats the last message: that message and its lines leave the chat and
     * the new one carries the count. Otherwise the message comes back unchanged.
     */
    public static Component compact(Component message, List<GuiMessage> messages, List<GuiMessage.Line> lines) {
        // Clearing last while the module is off means the first repeat after turning it on starts
        // a new run.
        if (Modules.chatCompact == null || !Modules.chatCompact.enabled()) {
            last = null;
            return message;
        }
        String text = message.getString();
        // Compared by plain text, so styling differences don't break a run; an empty message list
        // also starts over, since there is nothing to remove.
        if (!text.equals(last) || messages.isEmpty()) {
            last = text;
            count = 1;
            return message;
        }
        // The newest message is the previous one of this run.
        GuiMessage previous = messages.removeFirst();
        lines.removeIf(line -> line.parent() == previous);
        count++;
        // Example: the third identical text in a row removes the line carrying (x2) and returns
        // the text with " (x3)" added in gray.
        return message.copy().append(Component.literal(" (x" + count + ")").withStyle(ChatFormatting.GRAY));
    }

    /** The time of arrival before the message, while the module is on. */
    public static Component time(Component message) {
        if (Modules.chatTime == null || !Modules.chatTime.enabled()) return message;
        return Component.empty()
                .append(Component.literal("[" + LocalTime.now().format(TIME) + "] ").withStyle(ChatFormatting.GRAY))
                .append(message);
    }
}
