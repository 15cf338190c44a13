/*
 * Keeps click rates, horizontal speed and session length as static state fed by outside calls.
 * Each click stores a timestamp in a per-button queue that is pruned to the last second, so cps
 * counts the clicks in that window. Each tick starts the session clock once a player exists,
 * clears it when there is none, and blends in the latest speed sample.
 */
package de.welrovel.client.crime.feature;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;

/**
 * Persönliche Kennzahlen: Klicks pro Sekunde, Geschwindigkeit und die Dauer
 * der Spielsitzung.
 */
public final class ClientStats {

    private ClientStats() {}

    /**
     * Timestamps arrive in ascending order, so trimming can stop at the first entry that is still
     * recent.
     */
    private static final ArrayDeque<Long> LEFT = new ArrayDeque<>();
    private static final ArrayDeque<Long> RIGHT = new ArrayDeque<>();

    /** Registriert einen Klick für die CPS-Anzeige (links / rechts). */
    public static void click(boolean left) {
        ArrayDeque<Long> q = left ? LEFT : RIGHT;
        long now = System.currentTimeMillis();
        q.addLast(now);
        trim(q, now);
    }

    public static int cps(boolean left) {
        ArrayDeque<Long> q = left ? LEFT : RIGHT;
        trim(q, System.currentTimeMillis());
        return q.size();
    }

    private static void trim(ArrayDeque<Long> q, long now) {
        // A click exactly 1000 ms old stays, because it is not less than the cutoff.
        long cutoff = now - 1000;
        while (!q.isEmpty() && q.peekFirst() < cutoff) q.removeFirst();
    }

    private static double speed;
    private static long sessionStart;

    /** Geglättete Geschwindigkeit in Blöcken pro Sekunde (horizontal). */
    public static double speed() {
        return speed;
    }

    /** Spielsitzung als m:ss oder h:mm:ss. */
    public static String session(boolean preview) {
        // Zero means no player has been seen since the last reset.
        if (sessionStart == 0L) return preview ? "1:23:45" : "-";
        long s = (System.currentTimeMillis() - sessionStart) / 1000;
        // For example, s=3725 gives "1:02:05" and s=125 gives "2:05".
        return s >= 3600
                ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(java.util.Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    public static void tick(Minecraft mc) {
        if (mc.player == null) {
            speed = 0;
            sessionStart = 0L;
            return;
        }
        if (sessionStart == 0L) sessionStart = System.currentTimeMillis();
        double dx = mc.player.getX() - mc.player.xo;
        double dz = mc.player.getZ() - mc.player.zo;
        // Per-tick distance times 20 ticks per second; 0.2 blocks per tick gives 4 b/s.
        double now = Math.sqrt(dx * dx + dz * dz) * 20.0; // b/s
        // Starting from 0 at a steady 4 b/s, the reading goes 2, 3, 3.5.
        speed = speed * 0.5 + now * 0.5; // leicht geglättet
    }
}
