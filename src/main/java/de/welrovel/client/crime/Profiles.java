package de.welrovel.client.crime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.Items;

/**
 * Einstellungs-Profile: ein ganzer Modul-Stand unter einem Namen speichern,
 * laden oder durchschalten - mit Templates, die beim ersten Gebrauch entstehen.
 *
 * Nur Modul-Einstellungen werden uebernommen; die UI bleibt, wo sie ist.
 * Ein Profil ist eine Datei pro Name im Config-Ordner.
 */
public final class Profiles {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DIR = FabricLoader.getInstance().getConfigDir()
        .resolve("crimeclient-profiles");

    /** Was NICHT Teil eines Profils ist: die Sprache. */
    private static final Set<String> SKIP = Set.of("language");

    private Profiles() {}

    /** Name des zuletzt geladenen Profils - leer, wenn noch keines aktiv ist */
    private static String current = "";

    public static String current() { return current; }

    /** Profil-Namen, alphabetisch. Fehlt der Profil-Ordner, entstehen hier
     *  zuerst die Templates. */
    public static List<String> list() {
        templates();
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(DIR)) {
            files.filter(p -> p.getFileName().toString().endsWith(".json"))
                .forEach(p -> out.add(p.getFileName().toString().replaceAll("\\.json$", "")));
        } catch (IOException ignored) {}
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /** Entfernt alles, was in einem Dateinamen nichts verloren hat. */
    public static String clean(String name) {
        // Keeps letters, digits, space, underscore, dot and hyphen, then caps at 32 characters: "
        // My/PvP! " becomes "MyPvP".
        String s = name.strip().replaceAll("[^\\p{L}\\p{N} _.-]", "");
        return s.length() > 32 ? s.substring(0, 32) : s;
    }

    public static void save(String name) {
        String n = clean(name);
        if (n.isEmpty()) return;
        // Must come before write(): write() creates the folder, and templates() would then never
        // run.
        templates();
        write(n, snapshot());
        // Stores the cleaned name, which matches what list() returns, so cycle() finds it.
        current = n;
        Notify.show(Lang.tr("Profil gespeichert"), n,
            Items.WRITABLE_BOOK, 0);
    }

    public static void load(String name) {
        try {
            JsonObject modules = JsonParser.parseString(
                Files.readString(file(name), StandardCharsets.UTF_8)).getAsJsonObject();
            for (de.welrovel.client.crime.module.Module m : Modules.all()) {
                // The language and any module missing from the file keep their current settings.
                if (SKIP.contains(m.id) || !modules.has(m.id)) continue;
                JsonObject json = modules.getAsJsonObject(m.id);
                // Watch-Party bleibt an/aus wie sie ist - nur die uebrigen
                // Einstellungen kommen aus dem Profil
                if (m == Modules.watchParty) {
                    json = json.deepCopy();
                    json.addProperty("enabled", m.enabled());
                }
                m.applyProfile(json);
            }
            // Saved once after all modules, so the loaded profile also goes into the main config.
            CrimeConfig.save();
            current = name;
            Notify.show(Lang.tr("Profil geladen"), name,
                Items.ENCHANTED_BOOK, 0);
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not load profile {}", name, e);
        }
    }

    public static void delete(String name) {
        try {
            Files.deleteIfExists(file(name));
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not delete profile {}", name, e);
        }
        // Deleting the active profile clears current, so cycle() starts over from the first
        // profile.
        if (name.equals(current)) current = "";
    }

    /** Laedt das naechste Profil (alphabetisch, reihum). */
    public static void cycle() {
        List<String> all = list();
        if (all.isEmpty()) return;
        // indexOf returns -1 when no profile is current or it was renamed, so (−1 + 1) % n loads
        // the first one; with 3 profiles and current at 2, (2 + 1) % 3 wraps to 0.
        int i = all.indexOf(current);
        load(all.get((i + 1) % all.size()));
    }

    private static Path file(String name) {
        // The name is cleaned here too, so load and delete with a raw name hit the same file that
        // save wrote.
        return DIR.resolve(clean(name) + ".json");
    }

    /** Der aktuelle Stand aller Module - ohne das, was nicht
     *  Teil eines Profils ist. */
    private static JsonObject snapshot() {
        JsonObject modules = new JsonObject();
        for (de.welrovel.client.crime.module.Module m : Modules.all()) {
            if (SKIP.contains(m.id)) continue;
            JsonObject o = new JsonObject();
            m.write(o);
            o.remove("favorite"); // Favoriten gehoeren zur UI, nicht zum Profil
            modules.add(m.id, o);
        }
        return modules;
    }

    private static void write(String name, JsonObject modules) {
        try {
            Files.createDirectories(DIR);
            Files.writeString(file(name), GSON.toJson(modules), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not save profile {}", name, e);
        }
    }

    /** Die mitgelieferten Anfangsprofile - nur wenn der Profil-Ordner noch
     *  fehlt. Danach gehoeren sie dem Spieler: umbenennen, ueberschreiben,
     *  loeschen - alles erlaubt. */
    private static void templates() {
        if (Files.isDirectory(DIR)) return;
        // jedes Template startet vom aktuellen Stand
        JsonObject pvp = snapshot();
        JsonObject build = snapshot();
        JsonObject video = snapshot();
        for (String id : new String[]{"crosshair", "keystrokes", "cps", "reach", "combo", "armor",
                "fps", "no_hurt_cam", "low_fire", "hit_color"}) on(pvp, id, true);
        on(pvp, "motion_blur", false);
        for (String id : new String[]{"coords", "compass", "fullbright", "waypoints", "clock",
                "inventory_tweaks"}) on(build, id, true);
        for (String id : new String[]{"keystrokes", "cps", "reach", "combo"}) on(build, id, false);
        // Video: alle HUD-Module aus
        for (de.welrovel.client.crime.module.Module m : Modules.all())
            if (m instanceof HudModule && m != Modules.watchParty) on(video, m.id, false);
        on(video, "motion_blur", true);
        write("PvP", pvp);
        // The file name of this template follows the language active when the folder is first
        // created.
        write(Lang.tr("Bauen"), build);
        write("Video", video);
    }

    private static void on(JsonObject modules, String id, boolean on) {
        // Ids that are not in the snapshot are skipped.
        if (modules.has(id)) modules.getAsJsonObject(id).addProperty("enabled", on);
    }
}
