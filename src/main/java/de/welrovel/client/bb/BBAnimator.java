package de.welrovel.client.bb;

/** Per-entity animation state: crossfades between the wanted and the previous animation */
public final class BBAnimator {
    private static final float FADE = 6f;

    private BBAnimation current;
    private BBAnimation previous;
    /**
     * Far in the past, so weight is already 1 before any switch.
     */
    private float switchAge = -1000f;
    private float lastAge = -1f;
    private boolean walking;
    private long lastSeen;

    public long lastSeen() {
        return lastSeen;
    }

    public BBAnimation current() {
        return current;
    }

    /** The outgoing animation — only while the crossfade is running */
    public BBAnimation previous() {
        return weight(lastAge) >= 1f ? null : previous;
    }

    /** 0 → fully previous, 1 → fully current — smoothstep blend */
    public float weight(float age) {
        // Smoothstep over FADE units of age. For example, 1.5 after a switch gives f = 0.25 and
        // weight 0.15625, and 3 gives 0.5.
        float f = Math.min(1f, Math.max(0f, (age - switchAge) / FADE));
        return f * f * (3f - 2f * f);
    }

    public void update(BBAnimation wanted, float age) {
        lastSeen = System.currentTimeMillis();
        if (age < lastAge) { // age went backwards — drop the stale state
            current = null;
            previous = null;
            switchAge = -1000f;
        }
        lastAge = age;
        if (wanted == current) {
            return;
        }
        // Switching again mid-fade drops the older animation and restarts the fade from the one
        // that was current.
        previous = current;
        current = wanted;
        switchAge = previous == null ? -1000f : age; // first animation starts right away
    }

    /** Hysteresis so tiny jitters don't flip-flop between idle and walking */
    public boolean walking(float speed) {
        // Starts above 0.3 and stops only at 0.15 or below; speeds in between keep the last state.
        walking = walking ? speed > 0.15f : speed > 0.3f;
        return walking;
    }
}
