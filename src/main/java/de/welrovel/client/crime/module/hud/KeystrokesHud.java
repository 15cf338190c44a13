/*
 * Draws a keystroke panel: W, A, S and D in a cross, both mouse buttons with clicks per second
 * underneath, and a thin space-bar strip. Each key has a highlight value that eases toward 1 while
 * held and toward 0 otherwise, driven by the time between draws. Key labels are shortened once per
 * binding and cached. The CPS strings are rebuilt only when a count changes.
 */
package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.feature.ClientStats;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Tastenanzeige (Keystrokes): WASD, Maustasten mit CPS, Leertaste. */
public class KeystrokesHud extends HudModule {

    private static final int KEY = 22;
    private static final int GAP = 2;
    /**
     * 22 * 3 + 2 * 2 = 70 px, the width of one full row.
     */
    private static final int FULL = KEY * 3 + GAP * 2;
    /**
     * Subtext colour, halfway between the two greys.
     */
    private static final int SUB = Theme.mix(0xFF8E8A96, 0xFFF2F0F5, 0.5f);

    /** Hervorhebung pro Taste (0 bis 1), weich ein- und ausgeblendet. */
    private final float[] glow = new float[7];
    private long lastNanos;

    /** Tastennamen werden einmal je Taste gekuerzt und gemerkt. */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * -1 forces the CPS text to be built on the first call for each button.
     */
    private final int[] cps = {-1, -1};
    private final String[] cpsText = new String[2];

    public KeystrokesHud() {
        super("keystrokes", "Tastenanzeige", "Zeigt WASD, Maustasten und Leertaste",
                true, 1f, 0.5f, -2, -6);
        width = FULL;
        // Three key rows with their gaps plus a half-height space bar: 66 + 6 + 11 = 83 px.
        height = KEY * 3 + GAP * 3 + KEY / 2;
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        long now = System.nanoTime();
        // Seconds since the last draw, zero on the first frame and capped at 0.1 s so a pause does
        // not jump the fade.
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        Options o = mc.options;
        Font font = mc.font;
        // third = (70 - 4) / 3 = 22 and mouse = (70 - 2) / 2 = 34. The right mouse key gets the
        // remaining 70 - 34 - 2 = 34 px.
        int third = (FULL - GAP * 2) / 3;
        int mouse = (FULL - GAP) / 2;

        // The second argument picks the glow slot, so the indices 0 to 6 must stay unique per key.
        key(g, font, 0, o.keyUp, third + GAP, 0, KEY, KEY, null, dt);
        key(g, font, 1, o.keyLeft, 0, KEY + GAP, KEY, KEY, null, dt);
        key(g, font, 2, o.keyDown, third + GAP, KEY + GAP, KEY, KEY, null, dt);
        key(g, font, 3, o.keyRight, (third + GAP) * 2, KEY + GAP, KEY, KEY, null, dt);
        key(g, font, 4, o.keyAttack, 0, (KEY + GAP) * 2, mouse, KEY, cpsText(0), dt);
        key(g, font, 5, o.keyUse, mouse + GAP, (KEY + GAP) * 2, FULL - mouse - GAP, KEY, cpsText(1), dt);
        // The empty subtext marks the space bar, which gets a bar instead of a label.
        key(g, font, 6, o.keyJump, 0, (KEY + GAP) * 3, FULL, KEY / 2, "", dt);
    }

    /** {@code sub}: null = ganze Taste, "" = Leertaste, sonst Untertext. */
    private void key(GuiGraphicsExtractor g, Font font, int i, KeyMapping mapping,
                     int x, int y, int w, int h, String sub, float dt) {
        boolean down = mapping.isDown();
        glow[i] = Theme.approach(glow[i], down ? 1 : 0, 18f, dt);

        Theme.hudBox(g, x, y, w, h);
        // Below 0.01 the fill would be invisible, so it is skipped.
        if (glow[i] > 0.01f) {
            // The accent's RGB is kept and its alpha is scaled by glow, e.g. glow 0.5 gives alpha
            // round(208 * 0.5) = 104.
            Theme.hudFill(g, x, y, w, h,
                    (Theme.hudAccent(x, y) & 0x00FFFFFF) | (Math.round(0xD0 * glow[i]) << 24));
        }
        // Text fades from light to dark as the fill rises, to keep contrast.
        int fg = Theme.mix(0xFFF2F0F5, 0xFF111111, glow[i]);
        boolean lit = glow[i] >= 0.5f;

        if (sub != null && sub.isEmpty()) { // Leertaste
            int bar = w / 3;
            g.fill(x + (w - bar) / 2, y + h / 2, x + (w + bar) / 2, y + h / 2 + 1, fg);
            return;
        }
        // Cached per saved key string, so a rebound key gets a fresh entry.
        String label = labels.computeIfAbsent(mapping.saveString(), k -> shortName(mapping));
        if (sub == null) {
            // (22 - 8) / 2 = 7 centres an 8 px line vertically.
            centered(g, font, label, x + w / 2, y + (h - 8) / 2, fg, lit);
        } else {
            centered(g, font, label, x + w / 2, y + 3, fg, lit);
            // Untertext auf etwa 70 % verkleinert, auf ganze Bildschirmpixel gerundet.
            double pixels = (double) Minecraft.getInstance().getWindow().getGuiScale() * scale;
            float s = (float) (Math.max(1, Math.round(0.7 * pixels)) / pixels);
            // The push must be matched by the pop below, or the transform leaks into later
            // drawing.
            g.pose().pushMatrix();
            // Origin moves to the key's centre, below the 12 px label area.
            g.pose().translate(x + w / 2f, y + 12 + (h - 12 - 8 * s) / 2f);
            g.pose().scale(s, s);
            centered(g, font, sub, 0, 0, Theme.mix(SUB, 0xFF222222, glow[i]), lit);
            g.pose().popMatrix();
        }
    }

    private static void centered(GuiGraphicsExtractor g, Font font, String text, int cx, int y, int color, boolean lit) {
        int x = cx - font.width(text) / 2;
        // A lit key draws plain text without shadow through g.text instead of Theme.hudText.
        if (lit) g.text(font, text, x, y, color, false);
        else Theme.hudText(g, font, text, x, y, color);
    }

    private String cpsText(int button) {
        // Passes true for button 0 and false for any other.
        int now = ClientStats.cps(button == 0);
        if (now != cps[button]) {
            cps[button] = now;
            cpsText[button] = now + " CPS";
        }
        return cpsText[button];
    }

    /** Kurzname der Taste: Maustasten als LMB/RMB, sonst hoechstens vier Zeichen. */
    private static String shortName(KeyMapping mapping) {
        // The switch compares the translated key name against German and English mouse-button
        // names. Other names are cut to four characters, e.g. "Shift" becomes "Shif".
        String name = mapping.getTranslatedKeyMessage().getString();
        return switch (name) {
            case "Linke Maustaste", "Left Button" -> "LMB";
            case "Rechte Maustaste", "Right Button" -> "RMB";
            default -> name.length() > 4 ? name.substring(0, 4) : name;
        };
    }
}
