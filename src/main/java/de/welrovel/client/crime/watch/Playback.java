package de.welrovel.client.crime.watch;

/** Shared playback state of a watchparty: the position is only known exactly at anchor time,
 *  between anchors the client extrapolates with its own clock. */
public record Playback(String link, boolean playing, long positionMs, long atMs) {

    /**
     * A clock that went back since atMs counts as zero elapsed time.
     */
    public long expectedMs() {
        return playing ? positionMs + Math.max(0, System.currentTimeMillis() - atMs) : positionMs;
    }

    public static Playback start(String link) {
        return new Playback(link, true, 0, System.currentTimeMillis());
    }

    public Playback paused() {
        // Freezes the extrapolated position at the moment of pausing.
        return new Playback(link, false, expectedMs(), System.currentTimeMillis());
    }

    public Playback resumed() {
        // Expects a paused state: positionMs is reused, so on a playing state the time since atMs
        // is dropped.
        return new Playback(link, true, positionMs, System.currentTimeMillis());
    }

    public Playback seeked(long ms) {
        // Negative targets clamp to 0; the playing flag is kept.
        return new Playback(link, playing, Math.max(0, ms), System.currentTimeMillis());
    }
}
