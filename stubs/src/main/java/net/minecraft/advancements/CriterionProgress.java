// Stand-in for the host game's class net.minecraft.advancements.CriterionProgress: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

public class CriterionProgress {
    /**
     * Only a flag; the game's progress stores the time it was obtained.
     */
    private boolean done;

    public boolean isDone() {
        return done;
    }

    public void grant() {
        done = true;
    }

    public void revoke() {
        done = false;
    }
}
