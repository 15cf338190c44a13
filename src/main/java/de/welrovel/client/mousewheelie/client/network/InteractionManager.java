/*
 * Queues container clicks and replays them in order. Callers push events, and tick drains the
 * whole queue, sending each click to the game mode inside one DropProtection.automated block.
 */
package de.welrovel.client.mousewheelie.client.network;

import de.welrovel.client.crime.feature.DropProtection;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.ContainerInput;

/**
 * The ordered queue of Mouse Wheelie's container clicks. Each click becomes one
 * {@code handleContainerInput} on the game mode; the game applies it to the open menu at once.
 * Clicks are sent as automated actions of drop protection, so a protected stack is still kept
 * and a second press cannot release it.
 */
public final class InteractionManager {

    /**
     * First in, first out: push adds at the tail and tick polls from the head, so clicks reach the
     * game mode in the order they were queued.
     */
    private static final Deque<InteractionEvent> QUEUE = new ArrayDeque<>();

    private InteractionManager() {
    }

    /** One interaction with the server. */
    public interface InteractionEvent {
        void send();
    }

    /** A click on a slot of the container with the given id; button as the container protocol has it. */
    public record ClickEvent(int containerId, int slotId, int button, ContainerInput input) implements InteractionEvent {
        @Override
        public void send() {
            Minecraft mc = Minecraft.getInstance();
            // Dropped silently when the world or the menu is gone meanwhile.
            if (mc.player == null || mc.gameMode == null || mc.player.containerMenu.containerId != containerId) return;
            // The click uses the container id captured at push time, which the check above has
            // just matched against the open menu.
            mc.gameMode.handleContainerInput(containerId, slotId, button, input, mc.player);
        }
    }

    public static void push(InteractionEvent event) {
        QUEUE.add(event);
    }

    public static void pushClickEvent(int containerId, int slotId, int button, ContainerInput input) {
        push(new ClickEvent(containerId, slotId, button, input));
    }

    public static boolean isEmpty() {
        return QUEUE.isEmpty();
    }

    public static void clear() {
        QUEUE.clear();
    }

    /** Sends every queued event in order. */
    public static void tick() {
        DropProtection.automated(() -> {
            InteractionEvent event;
            // The loop runs until poll returns null, so an event pushed while the queue drains is
            // also sent in the same tick.
            while ((event = QUEUE.poll()) != null) {
                event.send();
            }
            return null;
        });
    }
}
