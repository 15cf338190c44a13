/*
 * Renders individual HUD modules into a 427×240 GuiGraphicsExtractor and checks the text and item
 * calls it records, comparing them with values computed the same way from the client state. The
 * second test changes the player's armor, effects and yaw and puts them back in finally. The
 * layout test snapshots every HUD module, enables only fps and cps, and checks how HudLayout
 * stacks them, restoring the snapshots and saving the config afterwards.
 */
package de.welrovel.client.crime.module;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.ClientStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Each HUD panel draws its values in a world; HudLayout moves floating panels clear of each other. */
class HudModulesTest {
    @Test
    void textPanelsDrawTheirValues() {
        Minecraft mc = TestGame.inWorld();
        // The expected server name and ping are what the test world connection reports.
        assertTrue(texts(mc, "server").contains("localhost"));
        assertTrue(texts(mc, "ping").contains("0 ms"));
        // Locale.ROOT keeps the decimal point a dot, so the expected string matches the panel's
        // two-decimal speed whatever the system locale is.
        assertTrue(texts(mc, "speed").contains(String.format(java.util.Locale.ROOT, "%.2f m/s", ClientStats.speed())));
        assertTrue(texts(mc, "session").contains(ClientStats.session(false)));
        assertTrue(texts(mc, "clock").stream().anyMatch(Pattern.compile("\\d\\d:\\d\\d").asMatchPredicate()));
        assertTrue(texts(mc, "memory").stream().anyMatch(s -> s.endsWith(" MB")));
        long t = mc.level.getOverworldClockTime();
        // The day count and the clock derive from the overworld time. For t = 30000, the day is
        // 30000/24000+1 = 2 and (30000+6000) mod 24000 = 12000, which gives 12:00. The 6000 offset
        // makes tick 0 read 06:00.
        long day = Math.floorMod(t + 6000, 24000);
        assertEquals(List.of(Lang.tr("Tag") + " " + (t / 24000 + 1),
                String.format("%02d:%02d", day / 1000, day % 1000 * 60 / 1000)), texts(mc, "world_time"));
        assertTrue(texts(mc, "combo").contains(String.valueOf(de.welrovel.client.crime.feature.CombatTracker.combo())));
    }

    @Test
    void armorEffectsAndCompassFollowThePlayer() {
        Minecraft mc = TestGame.inWorld();
        float yaw = mc.player.getYRot();
        try {
            mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            // Amplifier 1 appears as level II, and 1900 ticks at 20 per second are 95 s, which is
            // the 1:35 checked below.
            mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1900, 1));
            // The armor panel is rendered directly so its item draw calls can be checked along
            // with the text.
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
            ((HudModule) Modules.byId("armor")).render(g, mc, false);
            assertTrue(g.drawn.stream().anyMatch(s -> s.startsWith("item ") && s.endsWith("diamond_helmet")));
            assertTrue(texts(g).contains(String.valueOf(Items.DIAMOND_HELMET.getDefaultInstance().getMaxDamage())));
            List<String> effects = texts(mc, "effects");
            assertTrue(effects.contains(MobEffects.SPEED.value().getDisplayName().getString() + " II"));
            assertTrue(effects.contains("1:35"));

            // Yaw 0 faces +Z, so the coords panel names south and the compass shows S without N;
            // yaw 180 reverses this.
            mc.player.setYRot(0);
            assertTrue(texts(mc, "coords").containsAll(List.of("X", String.valueOf(mc.player.blockPosition().getY()),
                    Lang.tr("Süden (+Z)"))));
            assertTrue(texts(mc, "compass").contains("S"));
            assertFalse(texts(mc, "compass").contains("N"));
            mc.player.setYRot(180);
            assertTrue(texts(mc, "compass").contains("N"));
            assertFalse(texts(mc, "compass").contains("S"));
        } finally {
            mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            mc.player.removeEffect(MobEffects.SPEED);
            mc.player.setYRot(yaw);
        }
    }

    @Test
    void floatingPanelsStepAroundEachOtherAndPlacedOnes() {
        Minecraft mc = TestGame.get();
        HudModule fps = (HudModule) Modules.byId("fps"), cps = (HudModule) Modules.byId("cps");
        Map<HudModule, JsonObject> before = new HashMap<>();
        // Each HUD module's full settings are written to JSON first, so enabling, scaling and
        // moving below can be undone with Module::read.
        for (HudModule m : Modules.hud()) before.put(m, SettingsTest.state(m));
        try {
            for (HudModule m : Modules.hud()) m.setEnabled(m == fps || m == cps);
            // Scale 3 makes the fps panel taller than cps, so the stacking gap depends on fps's
            // scaled height.
            fps.scale = 3f;
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
            fps.render(g, mc, false);
            cps.render(g, mc, false);
            HudLayout.apply(mc, 427, 240);
            // A floating panel starts at y 20, and the next one sits 2 px below the bottom of the
            // previous one.
            assertEquals(20, fps.screenY(240));
            assertEquals(20 + fps.scaledHeight() + 2, cps.screenY(240), "cps sinks below the bigger fps panel");

            // moveTo gives cps an explicit position; after the next layout pass it keeps that
            // place and the floating fps panel moves below it instead.
            cps.moveTo(2, 20, 427, 240);
            HudLayout.apply(mc, 427, 240);
            assertEquals(20, cps.screenY(240), "a placed panel holds still");
            assertEquals(20 + cps.scaledHeight() + 2, fps.screenY(240));
        } finally {
            before.forEach(Module::read);
            // The restored state is written back to the config file so the test's layout does not
            // persist.
            CrimeConfig.save();
        }
    }

    private static List<String> texts(Minecraft mc, String id) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        ((HudModule) Modules.byId(id)).render(g, mc, false);
        return texts(g);
    }

    /**
     * Each text call is cut after its second field following "text ". For "text 4,20 x FPS 60",
     * the search after index 5 finds the space at 9, the next space is at 11, and "FPS 60" is
     * returned.
     */
    private static List<String> texts(GuiGraphicsExtractor g) {
        List<String> out = new ArrayList<>();
        for (String s : g.drawn) if (s.startsWith("text ")) out.add(s.substring(s.indexOf(' ', s.indexOf(' ', 5) + 1) + 1));
        return out;
    }
}
