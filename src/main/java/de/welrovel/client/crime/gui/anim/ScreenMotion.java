package de.welrovel.client.crime.gui.anim;

import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Ein- und Ausblenden eines Screens beim Wechsel: Deckkraft und eine leichte
 * Skalierung um die Bildmitte. Der geschlossene Screen wird als "Ghost" noch
 * bis zum Ende seiner Ausblendzeit weitergezeichnet.
 */
public final class ScreenMotion {
    /** Einblendzeit beim Oeffnen. */
    public static final float OPEN_MS = 220f;
    /** Ausblendzeit beim Schliessen. */
    public static final float CLOSE_MS = 140f;
    /** Startscale: ein kaum merkliches Poppen. */
    private static final float FROM = 0.96f;

    /** Der Screen, der gerade ausblendet. */
    private static Screen ghost;
    /** Fehler beim Ghost-Zeichnen nur einmal loggen. */
    private static boolean ghostFailed;

    /** Start des Oeffnens (ns); {@link Long#MIN_VALUE} = sofort offen. */
    private long openedAt = Long.MIN_VALUE;

    /** Wann das Schliessen begann; <0 = offen. */
    private long closedAt = -1;

    /** Screen wurde (wieder) geoeffnet: Einblenden startet. */
    public void opened() {
        closedAt = -1;
        // Under AUS, MIN_VALUE makes openT return 1, so the screen is fully open at once.
        openedAt = Anim.off() ? Long.MIN_VALUE : Anim.nanos();
    }

    private float openT() {
        return openedAt == Long.MIN_VALUE ? 1f : Anim.progress(openedAt, OPEN_MS);
    }

    private float closeT() {
        return closedAt < 0 ? 0f : Anim.progress(closedAt, CLOSE_MS);
    }

    public boolean closing() {
        return closedAt >= 0;
    }

    /** Sichtbarkeit 0..1. */
    public float visible() {
        return closing() ? Anim.outCubic(1f - closeT()) : Anim.outCubic(openT());
    }

    /** Deckkraft des Hintergrunds. */
    public float backdrop() {
        // The backdrop reaches full opacity at openT ≈ 0.87 and the content at 0.625 (1/1.6), both
        // before the scale settles. outCubic clamps the overshooting input.
        return closing() ? Anim.outCubic(1f - closeT()) : Anim.outCubic(openT() * 1.15f);
    }

    public float contentAlpha() {
        return closing() ? Anim.outCubic(1f - closeT()) : Anim.outCubic(openT() * 1.6f);
    }

    /** Skalierung ab {@link #FROM}; beim Oeffnen mit leichtem Ueberschwingen. */
    public float scale() {
        if (closing()) return FROM + (1f - FROM) * Anim.outCubic(1f - closeT());
        float t = openT();
        // Returning exactly 1 once open lets beginContent skip the transform.
        return t >= 1f ? 1f : FROM + (1f - FROM) * Anim.outBack(t, 1.4f);
    }

    /**
     * Setzt Deckkraft und Skalierung um die Bildmitte fuer den Inhalt.
     *
     * @return die alte Deckkraft fuer {@link #endContent}
     */
    public float beginContent(GuiGraphicsExtractor g, int width, int height) {
        float old = Anim.pushAlpha(contentAlpha());
        g.pose().pushMatrix();
        float s = scale();
        if (s != 1f) {
            // Translate, scale and translate back scales about the screen centre, so the centre
            // pixel stays in place.
            g.pose().translate(width / 2f, height / 2f);
            g.pose().scale(s, s);
            g.pose().translate(-width / 2f, -height / 2f);
        }
        return old;
    }

    /** Gegenstueck zu {@link #beginContent}. */
    public void endContent(GuiGraphicsExtractor g, float oldAlpha) {
        g.pose().popMatrix();
        Anim.restoreAlpha(oldAlpha);
    }

    // ----------------------------------------------------------------- ghost

    /** Screenwechsel: der alte Screen wird zum Ghost, der neue blendet ein. */
    public static void switched(Screen from, Screen to) {
        // A screen reopened while it is fading out stops being a ghost, so it is not drawn twice.
        if (to != null && to == ghost) {
            ghost = null;
        }
        // Only Animated screens with ghostContent become ghosts, and only while animations are on.
        // A newer close replaces any earlier ghost.
        if (from != null && from != to && from instanceof Animated a && a.ghostContent() && !Anim.off()) {
            a.motion().closedAt = Anim.nanos();
            ghost = from;
        }
        if (to instanceof Animated animated) {
            animated.motion().opened();
        }
    }

    /** Der gerade ausblendende Screen, sonst null. */
    public static Screen ghost() {
        return ghost;
    }

    /** Ghost verwerfen, sobald er ausgeblendet ist oder Animationen aus sind. */
    static void update() {
        if (ghost == null) return;
        // This cast holds because switched stores only Animated screens in ghost.
        if (Anim.off() || ((Animated) ghost).motion().closeT() >= 1f) {
            ghost = null;
        }
    }

    /** Zeichnet den ausblendenden Screen; bei einem Fehler wird er verworfen. */
    public static void drawGhost(GuiGraphicsExtractor g, float partialTick) {
        Screen s = ghost;
        if (s == null) return;

        Animated a = (Animated) s;
        ScreenMotion m = a.motion();
        float oldAlpha = Anim.alpha();
        try {
            if (a.ghostBackground()) {
                g.nextStratum();
                Anim.pushAlpha(m.backdrop());
                // Mouse coordinates of -1000 keep hover effects off while the screen fades out.
                s.extractBackground(g, -1000, -1000, partialTick);
                Anim.restoreAlpha(oldAlpha);
            }
            g.nextStratum();
            float before = m.beginContent(g, s.width, s.height);
            try {
                s.extractRenderState(g, -1000, -1000, partialTick);
            } finally {
                m.endContent(g, before);
            }
        } catch (RuntimeException e) {
            if (!ghostFailed) {
                ghostFailed = true;
                LogUtils.getLogger().warn("CrimeClient: closing animation of {} failed", s.getClass().getSimpleName(), e);
            }
            ghost = null;
        } finally {
            // This runs even after an exception, so a failed ghost cannot leave the alpha changed
            // for the live screen.
            Anim.restoreAlpha(oldAlpha);
        }
    }
}
