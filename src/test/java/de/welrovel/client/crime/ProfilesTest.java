/*
 * Drives Profiles against the crimeclient-profiles folder in the config dir. Both tests snapshot
 * every module's written state first, then restore it and save the config in finally, so profile
 * loads do not reach other tests. The first test deletes the folder, so Profiles.list has to
 * create the PvP, Lang.tr("Bauen") and Video templates, and it checks what loading two of them
 * switches. The second saves under a messy name, checks which fields the file leaves out, reloads
 * the profile, and presses the profile key to see the next profile in list order chosen.
 */
package de.welrovel.client.crime;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Module;
import de.welrovel.client.crime.module.Modules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

/** Settings profiles: templates on first use, save under a cleaned name, cycle with the profile key. */
class ProfilesTest {
    @Test
    void templatesAreCreatedAndLoad() throws Exception {
        TestGame.get();
        Path dir = dir();
        JsonObject before = snapshot();
        if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes files before their parent directories, because Files.delete
            // fails on a directory that is not empty.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        try {
            assertTrue(Profiles.list().containsAll(List.of("PvP", Lang.tr("Bauen"), "Video")));
            Profiles.load("PvP");
            assertTrue(Modules.byId("keystrokes").enabled());
            assertFalse(Modules.motionBlur.enabled());
            Profiles.load("Video");
            // With Video loaded every HUD module except watchParty must be off; watchParty is
            // skipped because profiles leave it as it is, as the second test checks.
            for (HudModule m : Modules.hud()) if (m != Modules.watchParty) assertFalse(m.enabled(), m.id);
            assertTrue(Modules.motionBlur.enabled());
            assertEquals("Video", Profiles.current());
        } finally {
            restore(before);
        }
    }

    @Test
    void savedProfileLoadsAgainAndTheProfileKeyCycles() throws Exception {
        Minecraft mc = TestGame.inWorld();
        Screen screen = mc.gui.screen();
        JsonObject before = snapshot();
        Module ping = Modules.byId("ping");
        try {
            ping.setEnabled(true);
            if (!ping.favorite()) ping.toggleFavorite();
            boolean watch = Modules.watchParty.enabled();
            // " Zz/Test! " is expected to become "ZzTest": the outer spaces, "/" and "!" are
            // dropped, and the file takes the cleaned name.
            Profiles.save(" Zz/Test! ");
            assertEquals("ZzTest", Profiles.current());
            JsonObject file = JsonParser.parseString(Files.readString(dir().resolve("ZzTest.json"))).getAsJsonObject();
            // The saved JSON carries neither the language nor a favorite key, so neither can come
            // back from a load.
            assertFalse(file.has("language"));
            assertFalse(file.getAsJsonObject("ping").has("favorite"));

            // All three values change after the save, so the load shows which ones a profile sets:
            // ping's enabled state returns, while the favorite and watchParty keep their changed
            // values.
            ping.setEnabled(false);
            ping.toggleFavorite();
            Modules.watchParty.setEnabled(!watch);
            Profiles.load("ZzTest");
            assertTrue(ping.enabled());
            assertFalse(ping.favorite(), "favorites are not part of a profile");
            assertEquals(!watch, Modules.watchParty.enabled(), "the watch party stays as it is");
            Modules.watchParty.setEnabled(watch);

            List<String> all = Profiles.list();
            mc.gui.setScreen(null);
            TestGame.run("key key.welrovel.profile");
            // With no screen open, the key moves to the entry after ZzTest in Profiles.list and
            // wraps at the end. With five profiles and ZzTest at index 4, (4 + 1) % 5 gives index
            // 0.
            assertEquals(all.get((all.indexOf("ZzTest") + 1) % all.size()), Profiles.current());
        } finally {
            Profiles.delete("ZzTest");
            restore(before);
            mc.gui.setScreen(screen);
        }
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("crimeclient-profiles");
    }

    /**
     * Each module writes into its own object, keyed by module id; restore expects every current
     * module id to be present.
     */
    static JsonObject snapshot() {
        JsonObject all = new JsonObject();
        for (Module m : Modules.all()) {
            JsonObject o = new JsonObject();
            m.write(o);
            all.add(m.id, o);
        }
        return all;
    }

    static void restore(JsonObject all) {
        for (Module m : Modules.all()) {
            JsonObject o = all.getAsJsonObject(m.id);
            m.applyProfile(o);
            // Favorites are set separately here: the snapshot marks a favorite by the presence of
            // the key, and toggling only on a mismatch leaves the matching ones alone.
            if (m.favorite() != o.has("favorite")) m.toggleFavorite();
        }
        CrimeConfig.save();
    }
}
