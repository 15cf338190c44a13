package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.setting.ActionSetting;
import de.welrovel.client.crime.module.setting.BoolSetting;
import de.welrovel.client.crime.module.setting.ChoiceSetting;
import de.welrovel.client.crime.module.setting.Setting;
import de.welrovel.client.crime.module.setting.SliderSetting;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Steuer-Elemente für ein Modul — an jeder Zeile (Menü bzw. Favorit) dasselbe Bild:
 *  Schalter rutscht als Feder-Knopf, Slider gleitet als Feder-Regler mit aufpoppender Wert-Bubble,
 *  Auswahlen rollen ihren Text. */
public final class SettingControls {
    /** Standardbreite des Slider-Reglers rechts in der Zeile. */
    public static final int SLIDER_W = 90;
    /** Breite des Schalter-Schiebers. */
    public static final int SWITCH_W = 22;

    /**
     * now is the shown text, before is the outgoing text while it rolls, at is when the change
     * began.
     */
    private static final class Roll { String now, before; long at; }

    /**
     * Keyed by object identity, so two settings that are equal() still keep separate animation
     * state; entries are never removed.
     */
    private final Map<Object, Anim.Spring> switches = new IdentityHashMap<>();
    private final Map<Object, Roll> rolls = new IdentityHashMap<>();
    /** Knopfposition der Regler, gleitet dem Wert hinterher. */
    private final Anim.Tracks knob = new Anim.Tracks();
    /** Sanftes Aufleuchten des Griffs bei Hover/Drag — wirkt wie ein aufgesetztes Licht. */
    private final Anim.Tracks halo = new Anim.Tracks();
    /** Griff beim Greifen kurz durchgedrückt. */
    private final Anim.Tracks press = new Anim.Tracks();
    /** Pillenbreite der Auswahl-Etiketten — wächst und schrumpft statt hart zu springen, wenn
     *  das Label den Eintrag wechselt. */
    private final Anim.Tracks pillW = new Anim.Tracks();
    /** Hover-Aufleuchten der Auswahl-Etiketten und Buttons. */
    private final Anim.Tracks hoverAnim = new Anim.Tracks();
    /** Druck-Aufblitzen der Buttons — ein Licht-Impuls statt hartem Flackern. */
    private final Anim.Tracks flash = new Anim.Tracks();
    private final int sliderW;

    private SliderSetting dragging;
    /**
     * Stored on grab so every drag measures from the same track start.
     */
    private int dragX;      // linke Kante der Slider-Spur beim Greifen

    public SettingControls() { this(SLIDER_W); }

    public SettingControls(int sliderW) {
        this.sliderW = sliderW;
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Breite des Steuer-Elements für eine {@link #draw}-Zeile. */
    public int width(Module m, Setting s) {
        Font font = font();
        // Must match draw(): track, a 6 px gap, then the label to its left, which is where
        // drawSlider's return value lands.
        if (s instanceof SliderSetting sl) return sliderW + 6 + font.width(sl.label());
        // A null setting stands for the module row itself; if there is no label, a switch is
        // drawn.
        String label = s == null ? m.valueLabel()
                : s instanceof ChoiceSetting c ? c.label()
                : s instanceof ActionSetting a ? a.label() : null;
        return label != null ? font.width(label) + 12 : SWITCH_W;
    }

    /** Zeichnet das Steuer-Element rechtsbündig an {@code right}, Mittellinie {@code cy}.
     *  Liefert die linke Kante. {@code hover} = Maus über der Zeile. */
    public int draw(GuiGraphicsExtractor g, Module m, Setting s, int right, int cy, boolean hover, int wave, float dt) {
        Font font = font();
        int accent = Theme.accentAt(wave);

        if (s instanceof SliderSetting sl) {
            return drawSlider(g, font, sl, right, cy, hover, wave, accent);
        }

        // ActionSetting labels are not picked up here because actions are drawn as buttons just
        // below.
        String label = s == null ? m.valueLabel() : s instanceof ChoiceSetting c ? c.label() : null;
        if (s instanceof ActionSetting a) {
            String l = a.label();
            int vw = font.width(l) + 12;
            int vx = right - vw;
            float hv = hoverAnim.get(a, hover, 18f);
            // Target 0: click() sets the flash to 1 and it fades out here.
            float fl = flash.get(a, 0f, 7f);
            int fill = Theme.mix(0xFF2A262E, 0xFF3A3540, hv);
            if (fl > 0.01f) fill = Theme.mix(fill, accent, 0.45f * fl);
            Theme.round(g, vx, cy - 7, vw, 14, fill);
            Theme.frame(g, vx, cy - 7, vw, 14, Theme.accentAt(wave, 96 + Math.round(96f * hv)));
            g.centeredText(font, l, vx + vw / 2, cy - 4, Theme.TEXT);
            return vx;
        }
        if (label != null) {
            // Pillenbreite federt zum Ziel — wechselt das Label den Eintrag, wächst bzw. schrumpft
            // die Pille sanft, statt zu springen.
            Object key = s == null ? m : s;
            int target = font.width(label) + 12;
            int vw = Math.round(pillW.get(key, target, 20f));
            int vx = right - vw;
            float hv = hoverAnim.get(key, hover, 18f);
            Theme.round(g, vx, cy - 7, vw, 14, Theme.accentAt(wave, 200 + Math.round(55f * hv)));
            drawRolling(g, font, key, label, vx, cy, vw, Theme.onAccent(accent));
            // Returns the target edge, not vx, so the row layout stays put while the pill width
            // animates.
            return right - target;
        }

        boolean on = s instanceof BoolSetting b ? b.get() : m.enabled();
        Object key = s == null ? m : s;
        Anim.Spring spring = switches.get(key);
        // The spring starts at the current state, so a row appearing for the first time does not
        // animate.
        if (spring == null) { spring = new Anim.Spring(on ? 1f : 0f, 520f, 0.38f); switches.put(key, spring); }
        float t = spring.update(on ? 1f : 0f);
        float c = Anim.clamp01(t);

        int sh = 12, sx = right - SWITCH_W, sy = cy - sh / 2;
        float hv = hoverAnim.get(key, hover, 18f);
        int track = Theme.mix(0xFF3A3540, 0xFF46404D, hv);
        Theme.round(g, sx, sy, SWITCH_W, sh, Theme.mix(track, accent, c));
        // Griff wird mit der Geschwindigkeit in Bewegungsrichtung länglich gezogen.
        int stretch = Math.min(3, Math.round(Math.abs(spring.velocity) * 0.22f));
        // The knob travels 10 px. Moving right, it grows backwards by stretch so its leading edge
        // stays put; the clamp keeps it inside the track.
        int kx = sx + 2 + Math.round(10f * t);
        kx = Math.max(sx + 1, Math.min(sx + SWITCH_W - 9 - stretch,
                kx - (spring.velocity > 0 ? stretch : 0)));
        // Light accents get a dark knob when on, for contrast.
        int knobOn = Theme.isLight(accent) ? Theme.SURFACE : 0xFFF4F2F6;
        Theme.round(g, kx, sy + 2, 8 + stretch, 8, Theme.mix(0xFFF4F2F6, knobOn, c));
        return sx;
    }

    private int drawSlider(GuiGraphicsExtractor g, Font font, SliderSetting sl,
                           int right, int cy, boolean hover, int wave, int accent) {
        int tx = right - sliderW;     // Spur-Start
        int ty = cy - 1;               // Spur oben → 2 px hoch, mittig
        boolean held = sl == dragging;

        // Der Knopf gleitet dem Wert hinterher, beim Ziehen schneller.
        float f = knob.get(sl, sl.fraction(), held ? 38f : 20f);
        float hl = halo.get(sl, held ? 1f : hover ? 0.45f : 0f, 18f);
        float pr = press.get(sl, held, 20f);

        g.fill(tx, ty, right, ty + 2, 0xFF3A3540);
        // Uses the animated fraction, so the fill follows the knob rather than jumping to the
        // value.
        int kx = tx + Math.round(f * sliderW);
        g.fill(tx, ty, kx, ty + 2, accent);

        // Licht unter dem Griff, der beim Greifen wächst.
        if (hl > 0.01f) {
            int grow = 1 + Math.round(1.5f * hl);
            Theme.round(g, kx - 3 - grow, cy - 5 - grow, 6 + 2 * grow, 10 + 2 * grow,
                    Theme.accentAt(wave, Math.round(80f * hl)));
        }
        // On light accents the knob stays white instead of taking on the accent.
        int knobColor = Theme.isLight(accent) ? 0xFFF4F2F6 : Theme.mix(0xFFF4F2F6, accent, pr);
        Theme.round(g, kx - 3, cy - 5, 6, 10, knobColor);
        Theme.frame(g, kx - 3, cy - 5, 6, 10, 0x60000000);

        String label = sl.label();
        int lx = tx - 6 - font.width(label);
        g.text(font, label, lx, cy - 4, Theme.TEXT, false);

        // Wert als Bubble über dem Griff, der beim Ziehen aufpoppt und federt.
        if (pr > 0.01f) {
            float old = Anim.pushAlpha(pr);
            int bw = font.width(label) + 6;
            // Bubble centred on the knob, clamped so it sticks out at most 2 px beyond either
            // track end.
            int bx = Math.max(tx - 2, Math.min(right + 2 - bw, kx - bw / 2));
            // Rises from 3 px lower to cy - 19 as the press animation goes from 0 to 1.
            int by = cy - 19 + Math.round((1f - pr) * 3f);
            Theme.round(g, bx, by, bw, 11, 0xF2161318);
            Theme.frame(g, bx, by, bw, 11, Theme.accentAt(wave, 176));
            g.text(font, label, bx + 3, by + 2, Theme.TEXT, false);
            Anim.restoreAlpha(old);
        }
        return lx;
    }

    private void drawRolling(GuiGraphicsExtractor g, Font font, Object key,
                             String text, int x, int cy, int w, int color) {
        Roll r = rolls.get(key);
        // First sight of a key shows the text directly with no roll.
        if (r == null) { r = new Roll(); r.now = text; rolls.put(key, r); }
        else if (!text.equals(r.now)) { r.before = r.now; r.now = text; r.at = Anim.nanos(); }

        // Progress 0 to 1 over 190 ms from the change.
        float t = r.before == null ? 1f : Anim.progress(r.at, 190f);
        int cx = x + w / 2;
        if (t >= 1f) {
            // Clearing before ends the roll, so later frames take the static path.
            r.before = null;
            Theme.centered(g, font, text, cx, cy - 4, color);
            return;
        }
        // Wert rollt von unten herein, der alte verlässt nach oben.
        float e = Anim.outBack(t, 0.8f);
        int off = Math.round(e * 10f);
        // Clips to the pill interior so the rolling texts do not spill out.
        g.enableScissor(x + 1, cy - 7, x + w - 1, cy + 7);
        float old = Anim.pushAlpha(1f - Anim.clamp01(e));
        Theme.centered(g, font, r.before, cx, cy - 4 - off, color);
        Anim.restoreAlpha(old);
        Anim.pushAlpha(Anim.clamp01(e * 1.4f));
        Theme.centered(g, font, text, cx, cy + 6 - off, color);
        // Restores the outer alpha saved before the first push, not the one in between.
        Anim.restoreAlpha(old);
        g.disableScissor();
    }

    /** Klick auf dem Steuer-Element. {@code right} = rechte Kante (wie bei {@link #draw}). */
    public void click(Module m, Setting s, boolean left, double mouseX, int right) {
        // The module row reacts to the left button only.
        if (s == null) { if (left) m.click(); return; }
        if (s instanceof BoolSetting b) {
            if (left) b.set(!b.get());
        } else if (s instanceof ChoiceSetting c) {
            // Right click cycles backwards.
            c.cycle(left ? 1 : -1);
        } else if (s instanceof ActionSetting a) {
            if (left) { flash.set(a, 1f); a.run(); }
        } else if (s instanceof SliderSetting sl && left) {
            int tx = right - sliderW;
            // Clicks up to 4 px left of the track still grab the knob; clicks on the label further
            // left do nothing.
            if (mouseX >= tx - 4) {
                dragging = sl;
                dragX = tx;
                // Example: sliderW 90 and the mouse 45 px into the track gives 0.5.
                sl.setFraction((float) ((mouseX - tx) / sliderW));
            }
        }
    }

    /** Ziehen eines Reglers; {@code true} wenn einer aktiv war. */
    public boolean drag(double mouseX) {
        if (dragging == null) return false;
        dragging.setFraction((float) ((mouseX - dragX) / sliderW));
        return true;
    }

    /** Ende einer Slider-Bewegung; {@code true} wenn einer aktiv war. */
    public boolean release() {
        boolean was = dragging != null;
        dragging = null;
        return was;
    }

    public SliderSetting dragging() { return dragging; }
}
