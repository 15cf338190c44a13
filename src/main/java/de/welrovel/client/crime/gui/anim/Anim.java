package de.welrovel.client.crime.gui.anim;

import de.welrovel.client.crime.module.Modules;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Animations-Basis fuer den Client: globaler Frame-Takt, Easing-Kurven,
 * Screen-Deckkraft sowie dt-getriebene Werte und Federn.
 *
 * <p>Es gibt drei Stufen: AUS / NORMAL / HUEPF. Unter AUS springen alle Werte
 * sofort aufs Ziel.
 */
public final class Anim {
    /** Stufen-Indizes, wie {@code Modules.animations.index()}. */
    public static final int OFF = 0;
    public static final int NORMAL = 1;
    public static final int PLAYFUL = 2;

    /**
     * Gesetzt, wenn der Client als Fabric-GameTest laeuft; dann sind Animationen
     * aus, ausser {@link #motionInTests} ist wahr.
     */
    private static final boolean GAMETEST = System.getProperty("fabric.client.gametest") != null;

    /** Schaltet Animationen trotz GameTest ein. */
    public static boolean motionInTests;
    /** gehaltene Testuhr (ns); -1 = Systemzeit. */
    private static long testClock = -1;

    /** Zeitpunkt des letzten Frames (ns), Sekunden seitdem und Frame-Zaehler. */
    private static long last;
    private static float dt;
    private static long frame;
    /** Deckkraft des gerade gerenderten Screens. */
    private static float alpha = 1f;
    /** Globaler, schwach referenzierter Werte-Store fuer {@link #track}. */
    private static final Tracks GLOBAL = new Tracks(true);

    private Anim() {}

    /** Einmal je Render-Frame am Anfang rufen: berechnet {@link #dt} und setzt alpha zurueck. */
    public static void frame() {
        long t = nanos();
        // Cap 0.1 s: nach Pause/Hitch kein Sprung
        dt = last == 0 ? 0f : Math.max(0f, Math.min(0.1f, (t - last) / 1_000_000_000f));
        last = t;
        frame++;
        // Resetting alpha every frame keeps an unbalanced pushAlpha from leaking into the next
        // frame.
        alpha = 1f;
        // abgelaufene Schliess-Animation beenden
        ScreenMotion.update();
    }

    /** Sekunden seit dem letzten Frame (fuer Physik/Springs). */
    public static float dt() {
        return dt;
    }

    /** Frame-Nummer (fuer einmal-je-Frame-Guards). */
    public static long frameCount() {
        return frame;
    }

    /** Monotone Uhr in ns; bei gehaltener Testuhr steht sie fest. */
    public static long nanos() {
        return testClock >= 0 ? testClock : System.nanoTime();
    }

    public static long millis() {
        return nanos() / 1_000_000L;
    }

    /** GameTest-Suite: Uhr auf die aktuelle Systemzeit einfrieren ({@code false}: wieder frei). */
    public static void holdClock(boolean hold) {
        testClock = hold ? System.nanoTime() : -1;
        // Without this reset, the next dt would measure the gap between the old frame time and the
        // held clock.
        last = 0; // naechster frame() zaehlt dt ab hier neu
    }

    /** GameTest-Suite: Uhr um {@code ms} vorruecken (ohne {@link #holdClock} wirkungslos). */
    public static void advance(float ms) {
        // 16.7 ms advances the held clock by 16,700,000 ns.
        if (testClock >= 0) testClock += (long) (ms * 1_000_000f);
    }

    /** Aktive Stufe 0..2 (0 = AUS). Siehe {@link #GAMETEST}. */
    public static int mode() {
        if (GAMETEST && !motionInTests) return OFF;
        // Before Modules.animations exists, NORMAL is assumed.
        return Modules.animations == null ? NORMAL : Modules.animations.index();
    }

    public static boolean off() {
        return mode() == OFF;
    }

    public static boolean playful() {
        return mode() == PLAYFUL;
    }

    /** Tempo-Faktor der Kurven (PLAYFUL etwas langsamer). */
    public static float speed() {
        return playful() ? 0.85f : 1f;
    }

    /** Ueberschwing-Faktor fuer {@link #outBack} (1 = normal). */
    public static float overshoot() {
        return playful() ? 2.2f : 1f;
    }

    /** Lineares 0..1 je Wandzeit seit {@code start} (ns). Unter AUS schon 1. */
    public static float progress(long start, float durationMs) {
        if (off()) return 1f;
        // Dividing by speed stretches durations under PLAYFUL: 220 ms becomes about 259 ms.
        float t = (nanos() - start) / (durationMs * 1_000_000f / speed());
        return t <= 0 ? 0f : t >= 1f ? 1f : t;
    }

    /**
     * Einblendfortschritt 0..1 (Cubic-Out) ab {@code since}, verzoegert um
     * {@code delayMs}. {@link Long#MIN_VALUE} heisst: sofort 1.
     */
    public static float appear(long since, float delayMs, float durationMs) {
        if (off() || since == Long.MIN_VALUE) return 1f;
        // The delay is stretched by speed in the same way as the duration.
        return outCubic(progress(since + (long) (delayMs * 1_000_000f / speed()), durationMs));
    }

    /**
     * Exponentiell (framerate-unabhaengig) gegen {@code target} fuehren; grosse
     * {@code rate} = schnell. Liegt der Rest unter 0.0005, folgt das Ziel exakt.
     */
    public static float approach(float current, float target, float rate) {
        if (off()) return target;
        // Each frame closes the fraction 1 - e^(-rate*speed*dt) of the gap. With rate 10 and dt
        // 0.016 that is about 14.8 %, and two half-length frames cover the same distance as one
        // full frame.
        float next = current + (target - current) * (1f - (float) Math.exp(-rate * speed() * dt));
        // Without this snap, the exponential would approach the target forever and never equal it.
        return Math.abs(target - next) < 0.0005f ? target : next;
    }

    // ---------------------------------------------------------- easings

    public static float clamp01(float t) {
        return t <= 0 ? 0 : t >= 1 ? 1 : t;
    }

    /** Cubic-Out. */
    public static float outCubic(float t) {
        t = 1f - clamp01(t);
        return 1f - t * t * t;
    }

    public static float outQuint(float t) {
        t = 1f - clamp01(t);
        return 1f - t * t * t * t * t;
    }

    public static float inCubic(float t) {
        t = clamp01(t);
        return t * t * t;
    }

    public static float inOutCubic(float t) {
        t = clamp01(t);
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2 * t + 2, 3) / 2f;
    }

    /** Back-Out mit Ueberschwingen {@code s}; unter HUEPF per {@link #overshoot} verstaerkt. */
    public static float outBack(float t, float s) {
        t = clamp01(t);
        float k = s * overshoot();
        float u = t - 1f;
        // t = 0 gives 1 - (k+1) + k = 0, and t = 1 gives 1. In between the curve rises above 1,
        // more for a larger k.
        return 1f + (k + 1f) * u * u * u + k * u * u;
    }

    public static float outBack(float t) {
        return outBack(t, 1.2f);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    // ---------------------------------------------------------- screen fade

    /** Deckkraft des gerade gerenderten Screens. */
    public static float alpha() {
        return alpha;
    }

    /** Multipliziert die Deckkraft mit {@code factor}; gibt den alten Wert fuer {@link #restoreAlpha} zurueck. */
    public static float pushAlpha(float factor) {
        float old = alpha;
        // Nested pushes compound: a factor of 0.5 inside 0.8 gives 0.4. Callers must hand the
        // returned value to restoreAlpha.
        alpha = old * clamp01(factor);
        return old;
    }

    public static void restoreAlpha(float old) {
        alpha = old;
    }

    /** Wendet die aktuelle Deckkraft auf eine ARGB-Farbe an. */
    public static int fade(int argb) {
        if (alpha >= 1f) return argb;
        // Only the alpha byte is scaled: alpha 0xFF at 0.5 becomes round(127.5) = 128. RGB stays
        // unchanged.
        int a = Math.round((argb >>> 24) * alpha);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Globaler dt-getriebener Wert je Key. */
    public static float track(Object key, float target, float rate) {
        return GLOBAL.get(key, target, rate);
    }

    // ---------------------------------------------------------- stores

    /** Dt-getriebene Werte und Federn je Key. */
    public static final class Tracks {
        private final Map<Object, Value> values;
        private final Map<Object, Spring> springs;

        public Tracks() { this(false); }

        /** weak: Keys schwach und per equals, sonst per Identitaet. */
        private Tracks(boolean weak) {
            // GLOBAL uses WeakHashMap, so entries match by equals and disappear once the key is
            // collected. Other Tracks match keys by identity and hold them strongly.
            values = weak ? new WeakHashMap<>() : new IdentityHashMap<>();
            springs = weak ? new WeakHashMap<>() : new IdentityHashMap<>();
        }

        /** Value track, towards {@code target} at {@code rate}. */
        public float get(Object key, float target, float rate) {
            Value v = values.get(key);
            if (v == null) {
                // A new key starts at its target, so the first request shows no animation. Use
                // from for a different starting value.
                values.put(key, new Value(target));
                return target;
            }
            if (Anim.off()) {
                v.value = target;
                // The frame stamp is still updated under AUS, so switching animations back on does
                // not age the value twice in one frame.
                v.frame = frame;
            } else if (v.frame != frame) {
                // hoechstens einmal je Frame altern
                v.frame = frame;
                v.value = approach(v.value, target, rate);
            }
            return v.value;
        }

        /** on/off track (0 or 1). */
        public float get(Object key, boolean on, float rate) {
            return get(key, on ? 1f : 0f, rate);
        }

        /** Wie {@link #get}, aber ein neuer Key startet bei {@code from} (unter AUS beim Ziel). */
        public float from(Object key, float from, float target, float rate) {
            // from only seeds a missing key. For an existing key the start value is ignored.
            if (!values.containsKey(key)) values.put(key, new Value(off() ? target : from));
            return get(key, target, rate);
        }

        /** Aktueller Wert, ohne zu buchen; unbekannt = Fallback. */
        public float peek(Object key, float fallback) {
            Value v = values.get(key);
            return v == null ? fallback : v.value;
        }

        /** Wert direkt setzen. */
        public void set(Object key, float value) {
            Value v = values.get(key);
            if (v == null) values.put(key, new Value(value)); else v.value = value;
        }

        /** Spring value keyed by object (e.g. one per rendered item). */
        public Spring spring(Object key, float start, float stiffness, float bounce) {
            Spring s = springs.get(key);
            if (s == null) {
                s = new Spring(start, stiffness, bounce);
                springs.put(key, s);
            }
            return s;
        }

        /** Drop all state. */
        public void clear() {
            values.clear();
            springs.clear();
        }

        /** Ein Wert samt Frame seiner letzten Aktualisierung. */
        private static final class Value {
            float value;
            /** Frame-Version: ein Frame altert hoechstens einmal, egal wie oft gefragt. */
            long frame = -1;

            Value(float value) {
                this.value = value;
                // Stamped with the current frame, so a get in the frame that created it does not
                // age it.
                this.frame = Anim.frame;
            }
        }
    }

    /**
     * Gedaempfte Feder, dt-getrieben. {@code stiffness} steuert das Tempo,
     * {@code bounce} senkt die Daempfung (0 = huepft nicht). Unter HUEPF wird
     * weniger gedaempft; unter AUS springt sie direkt aufs Ziel.
     */
    public static final class Spring {
        public float value;
        public float velocity;

        private final float stiffness;
        private final float bounce;
        /** Einmal je Frame integrieren. */
        private long lastFrame = -1;

        public Spring(float value, float stiffness, float bounce) {
            this.value = value;
            this.stiffness = stiffness;
            this.bounce = bounce;
        }

        /**
         * Einen Frame Richtung {@code target} integrieren.
         *
         * @return the value to draw (animated towards {@code target})
         */
        public float update(float target) {
            if (off()) {
                value = target;
                velocity = 0;
                return value;
            }
            // Repeated update calls in one frame return the same value without integrating again.
            if (lastFrame == frame) return value;
            lastFrame = frame;
            float d = dt;
            // With dt 0, for example on the first frame, the spring does not move.
            if (d <= 0) return value;

            float sp = speed();
            // Scaling stiffness by speed squared stretches the spring's time scale by 1/speed.
            float k = stiffness * sp * sp;
            // Damping ratio, floored at 0.3. With bounce 0.5 it is 0.5 under NORMAL. Under PLAYFUL
            // it would be 0.15, so it is held at 0.3.
            float zeta = Math.max(0.3f, 1f - bounce * (playful() ? 1.7f : 1f));
            float c = 2f * zeta * (float) Math.sqrt(k);

            // Substeps halten die Integration auch bei langen Frames stabil
            int steps = Math.max(1, (int) Math.ceil(d * 240f));
            float h = d / steps;
            for (int i = 0; i < steps; i++) {
                float acc = k * (target - value) - c * velocity;
                velocity += acc * h;
                value += velocity * h;
            }
            // In Ruhe: aufs Ziel einrasten
            if (Math.abs(target - value) < 0.002f && Math.abs(velocity) < 0.02f) {
                value = target;
                velocity = 0;
            }
            return value;
        }

        /** Sofort auf {@code v} setzen, ohne Geschwindigkeit. */
        public void snap(float v) {
            value = v;
            velocity = 0;
        }

        public void kick(float v) {
            // Adds to the current velocity; repeated kicks accumulate without a bound.
            velocity += v;
        }
    }
}
