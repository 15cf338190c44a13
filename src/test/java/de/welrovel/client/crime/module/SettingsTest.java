/*
 * Checks the value rules of the setting types through real module settings, calling set,
 * setFraction, cycle, select, click and read and then reading index, value or label. Every test
 * snapshots the owning modules with state(), restores them with read in finally, and saves the
 * config so changed values do not persist.
 */
package de.welrovel.client.crime.module;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.setting.ListSetting;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Setting rules: slider snap/clamp/label, choice and cycle wrapping, visibleIf, list toggles. */
class SettingsTest {
    @Test
    void sliderSnapsClampsAndLabels() {
        TestGame.get();
        JsonObject before = state(Modules.blockOutline);
        try {
            Modules.blockOutlineWidth.set(2.2f);
            // A value set through set is snapped; 2.2 becomes 2.0.
            assertEquals(2.0f, Modules.blockOutlineWidth.get());
            // 99 and a fraction of -1 show the range is 1 to 6, and out-of-range input is clamped
            // to those ends.
            Modules.blockOutlineWidth.set(99);
            assertEquals(6f, Modules.blockOutlineWidth.get());
            Modules.blockOutlineWidth.setFraction(-1);
            assertEquals(1f, Modules.blockOutlineWidth.get());
            // The fraction maps linearly onto the range: 1 + 0.5 × (6 − 1) = 3.5, and the label
            // adds " px".
            Modules.blockOutlineWidth.setFraction(0.5f);
            assertEquals("3.5 px", Modules.blockOutlineWidth.label());
            // Values read from JSON keep their exact value, so 2.26 stays, but they are still
            // clamped, so 50 becomes 6.
            Modules.blockOutlineWidth.read(JsonParser.parseString("{\"width\":2.26}").getAsJsonObject());
            assertEquals(2.26f, Modules.blockOutlineWidth.get(), "loaded values are not snapped");
            Modules.blockOutlineWidth.read(JsonParser.parseString("{\"width\":50}").getAsJsonObject());
            assertEquals(6f, Modules.blockOutlineWidth.get());
            assertEquals(Modules.freecamSpeed.getInt() + " " + Lang.tr("Blöcke/s"), Modules.freecamSpeed.label());
        } finally {
            Modules.blockOutline.read(before);
            CrimeConfig.save();
        }
    }

    @Test
    void choicesAndCyclesWrapAndHideDependentSettings() {
        TestGame.get();
        JsonObject crosshair = state(Modules.crosshair), menu = state(Modules.menuDesign), anim = state(Modules.animations);
        try {
            Modules.crosshairShape.set(0);
            // With five shapes, cycling -1 from 0 wraps to 4 and +1 from 4 wraps to 0.
            Modules.crosshairShape.cycle(-1);
            assertEquals(4, Modules.crosshairShape.index());
            Modules.crosshairShape.cycle(1);
            assertEquals(0, Modules.crosshairShape.index());
            // set wraps too: 7 mod 5 = 2, the dot, which hides both size and gap.
            Modules.crosshairShape.set(7);
            assertEquals(2, Modules.crosshairShape.index());
            assertEquals(Lang.tr("Punkt"), Modules.crosshairShape.label());
            assertFalse(Modules.crosshair.visibleSettings().contains(Modules.crosshairSize), "a dot has no size");
            assertFalse(Modules.crosshairGap.visible());
            Modules.crosshairShape.set(3);
            assertTrue(Modules.crosshairSize.visible());
            assertFalse(Modules.crosshairGap.visible(), "a circle has no gap");
            // A read value of -1 wraps the same way, to 4.
            Modules.crosshairShape.read(JsonParser.parseString("{\"shape\":-1}").getAsJsonObject());
            assertEquals(4, Modules.crosshairShape.index());

            // Design 1 shows the glass sky setting and hides the menu background setting, showing
            // that visibility follows another setting's value.
            Modules.menuUi.set(1);
            assertTrue(Modules.glassSky.visible());
            assertFalse(Modules.menuBackground.visible());

            Modules.animations.select(2);
            // click advances the choice, and from 2 it wraps to 0, so there are three options;
            // select(-1) wraps back to 2.
            Modules.animations.click();
            assertEquals(0, Modules.animations.index());
            assertEquals(Lang.tr("Aus"), Modules.animations.valueLabel());
            Modules.animations.select(-1);
            assertEquals(2, Modules.animations.index());
        } finally {
            Modules.crosshair.read(crosshair);
            Modules.menuDesign.read(menu);
            Modules.animations.read(anim);
            CrimeConfig.save();
        }
    }

    @Test
    void listTogglesKeepOrderAndAreNeverShown() {
        TestGame.get();
        ListSetting words = Modules.chatMentionsWords;
        JsonObject before = state(Modules.chatMentions);
        try {
            // set drops later duplicates and keeps the first-seen order, so [b, a, b] becomes [b,
            // a].
            words.set(List.of("b", "a", "b"));
            assertEquals(List.of("b", "a"), words.values());
            // toggle returns true when it adds a missing entry at the end and false when it
            // removes one.
            assertTrue(words.toggle("c"));
            assertFalse(words.toggle("a"));
            assertEquals(List.of("b", "c"), words.values());
            assertFalse(words.visible());
            // A string where an array is expected reads as an empty list.
            words.read(JsonParser.parseString("{\"words\":\"x\"}").getAsJsonObject());
            assertEquals(0, words.size());
        } finally {
            Modules.chatMentions.read(before);
            CrimeConfig.save();
        }
    }

    /**
     * Writes all of the module's settings into a new JsonObject so tests can restore them later
     * with Module.read.
     */
    static JsonObject state(Module m) {
        JsonObject o = new JsonObject();
        m.write(o);
        return o;
    }
}
