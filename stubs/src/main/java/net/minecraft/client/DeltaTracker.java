// Stand-in for the host game's class net.minecraft.client.DeltaTracker: only the members the mod calls, written from its callers.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;
    private float deltaTicks = 1f;

    /**
     * Always 0 here, and the argument is ignored; in the game the value changes from frame to
     * frame.
     */
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        return partialTick;
    }

    public float getGameTimeDeltaTicks() {
        return deltaTicks;
    }

    /** Host side: one whole tick has passed; the frame sits at the start of the next tick. */
    void advance() {
        partialTick = 0f;
        deltaTicks = 1f;
    }
}
