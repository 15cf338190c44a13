package de.welrovel.client.crime.feature;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Wertet den eigenen Kampf aus: Reichweite beim Treffer, Trefferserie und die
 * Trefferanzeige im Fadenkreuz. Treffer werden am Anstieg von
 * {@code hurtTime} des Ziels erkannt.
 */
public final class CombatTracker {

    private CombatTracker() {}

    /** Wie lange eine Serie zusammengehalten wird, ohne zu treffen. */
    private static final int COMBO_TIMEOUT = 60;
    /** Wie lange die Markierung im Fadenkreuz nachleuchtet. */
    private static final int HIT_MARKER_TICKS = 6;
    /** Ticks nach dem Schlag, in denen ein Treffer noch zählt. */
    private static final int HIT_WINDOW = 10;

    private static int tick;

    // Reichweite
    private static float reach = -1f;
    private static int reachTick;

    // Serie
    private static int combo;
    private static int lastHitTick;

    // Offener Schlag, dessen Treffer noch aussteht.
    private static int targetId = -1;
    private static int attackTick;
    private static int targetHurt;

    /** hurtTime letzter Tick, dann lässt sich erkennen, wann wir getroffen wurden. */
    private static int selfHurt;

    /** Markierung-Start, für das Nachleuchten im Fadenkreuz. */
    private static int markerTick = -100;

    /**
     * Ein Schlag ausgeführt. Die Reichweite wird nur gemessen, wenn der
     * angezielte Punkt auf dem Ziel liegt.
     */
    public static void onAttack(Minecraft mc, Entity target) {
        // Only when the crosshair ray hit this very entity. Otherwise hitPoint is null and the
        // previous reach is kept.
        Vec3 hit = mc.hitResult instanceof EntityHitResult h && h.getEntity() == target
                ? h.getLocation() : null;
        onAttack(mc, target, hit);
    }

    /** Mit dem angeklickten Punkt statt des Zielmittelpunkts. */
    public static void onAttack(Minecraft mc, Entity target, Vec3 hitPoint) {
        if (mc.player != null && hitPoint != null) {
            reach = (float) mc.player.getEyePosition().distanceTo(hitPoint);
            reachTick = tick;
        }
        targetId = target.getId();
        attackTick = tick;
        // Baseline for hit detection. Only a later rise above this value counts as the hit.
        targetHurt = target instanceof LivingEntity le ? le.hurtTime : 0;
    }

    /** Pro Tick: erkennt Treffer und Einstecken. */
    public static void tick(Minecraft mc) {
        // Counts even without a player, so tick differences keep growing and timers expire.
        tick++;
        if (mc.player == null || mc.level == null) {
            combo = 0;
            targetId = -1;
            return;
        }

        // Eigenen hurtTime steigen sehen heißt: ein anderer (oder der
        // Untergrund) hat uns erwischt, die Serie reißt.
        int hurt = mc.player.hurtTime;
        // Only a rise counts. hurtTime counting down after a hit leaves the combo intact.
        if (hurt > selfHurt) combo = 0;
        selfHurt = hurt;

        // Hat der letzte Schlag getroffen? Das Ziel muss noch geladen sein.
        if (targetId >= 0 && tick - attackTick <= HIT_WINDOW) {
            Entity e = mc.level.getEntity(targetId);
            // If the target is unloaded or not living, nothing is counted. The pending swing just
            // stops being checked after HIT_WINDOW (10) ticks.
            if (e instanceof LivingEntity le) {
                if (le.hurtTime > targetHurt) {
                    // More than COMBO_TIMEOUT (60) ticks after the previous hit, a new combo
                    // starts at 1.
                    combo = tick - lastHitTick > COMBO_TIMEOUT ? 1 : combo + 1;
                    lastHitTick = tick;
                    markerTick = tick;
                    // Cleared so one swing can count at most once.
                    targetId = -1;
                    KillEffects.hit(le);
                } else {
                    // Follows hurtTime downwards, so a target still recovering from an earlier hit
                    // can register a fresh rise within the window.
                    targetHurt = le.hurtTime;
                }
            }
        }

        if (combo > 0 && tick - lastHitTick > COMBO_TIMEOUT) combo = 0;
    }

    /** Reichweite des letzten Treffers, solange er noch aktuell ist; sonst -1. */
    public static float reach() {
        // A measured reach stays visible for 60 ticks, then reads -1.
        return reach >= 0 && tick - reachTick <= COMBO_TIMEOUT ? reach : -1f;
    }

    public static int combo() {
        return combo;
    }

    /** Deckkraft der Trefferanzeige im Fadenkreuz: 1 frisch, 0 verblasst. */
    public static float hitMarker(float partialTick) {
        // Linear fade over 6 ticks: age 3 gives 0.5. markerTick starts at -100, so nothing shows
        // before the first hit.
        float age = tick - markerTick + partialTick;
        return age >= HIT_MARKER_TICKS ? 0f : 1f - age / HIT_MARKER_TICKS;
    }

    public static void reset() {
        reach = -1f;
        combo = 0;
        targetId = -1;
        markerTick = -100;
    }
}
