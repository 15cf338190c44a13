/*
 * Round-trips config/crimeclient.json through CrimeConfig.save and CrimeConfig.load, and loads a
 * file without a version key to check the migration. Each test saves first and keeps the file
 * text, then writes that text back and reloads it in finally, so its changes do not reach the
 * other tests sharing TestGame. The first test changes module, setting, HUD and category state,
 * saves, resets everything in memory and loads, so each value has to come back from the file. The
 * second checks that an old file turns skin_layers_3d off, is rewritten as version 2, and leaves
 * the language to be picked on the next tick.
 */
package de.welrovel.client.crime;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** config/crimeclient.json: module toggles, settings, HUD placement and category layout survive a load; v1 migrates. */
class CrimeConfigTest {

    @Test
    void stateIsSavedAndLoadedAgain() throws Exception {
        TestGame.get();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("crimeclient.json");
        // Saving first makes sure the file exists and holds the current state, so the finally
        // block can put this exact text back.
        CrimeConfig.save();
        String saved = Files.readString(file);
        Module ping = Modules.byId("ping");
        HudModule compass = (HudModule) Modules.byId("compass");
        try {
            ping.setEnabled(true);
            if (!ping.favorite()) ping.toggleFavorite();
            Modules.crosshairShape.set(3);
            compass.scale = 2f;
            // The position is stored for a 427x240 screen, and screenX(427) and screenY(240) read
            // it back after the reload with the same size, expecting 100 and 50 again.
            compass.moveTo(100, 50, 427, 240);
            // A move of -10 is expected to put STYLE at the front of CategoryLayout.ordered, which
            // is checked after the reload.
            CategoryLayout.move(Category.STYLE, -10);
            CategoryLayout.rename(Category.COMBAT, "PvP");
            CrimeConfig.save();
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(2, root.get("version").getAsInt());
            assertTrue(root.getAsJsonObject("modules").getAsJsonObject("ping").get("favorite").getAsBoolean());

            // Every value is reset in memory before load, so the assertions below pass only if the
            // value came from the file.
            ping.reset();
            Modules.crosshairShape.reset();
            compass.reset();
            CategoryLayout.reset();
            CrimeConfig.load();
            assertTrue(ping.enabled() && ping.favorite());
            assertEquals(3, Modules.crosshairShape.index());
            assertTrue(compass.placed());
            assertEquals(2f, compass.scale);
            assertEquals(100, compass.screenX(427));
            assertEquals(50, compass.screenY(240));
            assertEquals(Category.STYLE, CategoryLayout.ordered().get(0));
            assertEquals("PvP", CategoryLayout.name(Category.COMBAT));
        } finally {
            Files.writeString(file, saved);
            CrimeConfig.load();
        }
    }

    @Test
    void versionOneFileTurnsSkinLayersOffAndFirstStartPicksTheLanguage() throws Exception {
        Minecraft mc = TestGame.get();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("crimeclient.json");
        CrimeConfig.save();
        String saved = Files.readString(file);
        try {
            // A file without a version key takes the old path: skin_layers_3d is enabled in it yet
            // must load as disabled, while ping keeps its enabled state.
            Files.writeString(file, "{\"modules\":{\"skin_layers_3d\":{\"enabled\":true},\"ping\":{\"enabled\":true}}}");
            CrimeConfig.load();
            assertFalse(Modules.skinLayers3d.enabled());
            assertTrue(Modules.byId("ping").enabled());
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(2, root.get("version").getAsInt(), "the migration is written back at once");

            // other is the index that does not match the game's language code, so the tick must
            // move the selection to 1 - other. With a code of "de_de", other is 1 and the tick has
            // to land on 0.
            int other = mc.options.languageCode.startsWith("de") ? 1 : 0;
            Modules.language.select(other);
            TestGame.run("tick");
            assertEquals(1 - other, Modules.language.index(), "no saved language: picked from the game's");
        } finally {
            Files.writeString(file, saved);
            CrimeConfig.load();
            TestGame.run("tick");
        }
    }
}
