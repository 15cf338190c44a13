/*
 * Remembers the last processed player inventory menu state id with a ten-second deadline; an
 * update is processed when its id is newer or that deadline has passed.
 */
package de.welrovel.client.mousewheelie.client.network;

public class MWClientNetworking {

    private static final long PLAYER_INVENTORY_MENU_ALREADY_PROCESSED_STATE_ID_CHANGED_NANOS_THRESHOLD = (long) 1e10;

    private static int playerInventoryMenuAlreadyProcessedStateId;

    private static long playerInventoryMenuAlreadyProcessedStateIdTimeout;

    /**
     * Example: after setting 5, state 5 is skipped until ten seconds pass, while state 6 is
     * accepted at once.
     */
    public static boolean shouldPlayerInventoryMenuUpdateBeProcessedForState(int stateId) {
        return
            stateId > playerInventoryMenuAlreadyProcessedStateId
            || System.nanoTime() > playerInventoryMenuAlreadyProcessedStateIdTimeout;
    }

    public static void setPlayerInventoryMenuAlreadyProcessedStateId(int newValue) {
        playerInventoryMenuAlreadyProcessedStateId = newValue;
        playerInventoryMenuAlreadyProcessedStateIdTimeout = System.nanoTime() + PLAYER_INVENTORY_MENU_ALREADY_PROCESSED_STATE_ID_CHANGED_NANOS_THRESHOLD;
    }

}
