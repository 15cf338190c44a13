package de.welrovel.client.crime;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.module.Modules;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Deutsche und englische Texte.
 *
 * Die deutschen Originale stehen im Code (tr("Eintrag entfernen")) und dienen
 * als Schluessel; fehlt eine Uebersetzung, bleibt der deutsche Text. Beim
 * allerersten Start wird Englisch gewaehlt, sobald die Spielsprache nicht
 * "de" ist; danach nur ueber die Spracheinstellung der CrimeClient.
 */
public final class Lang {
    private static final Map<String, String> EN = new HashMap<>();

    private Lang() {}

    static {
        try (InputStream in = Lang.class.getResourceAsStream("/assets/welrovel/crimeclient/lang_en.json")) {
            // Without the resource EN stays empty and tr() always returns the German text.
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) EN.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not read CrimeClient English texts", e);
        }
    }

    public static boolean english() {
        // Index 0 is German, 1 English; before the modules exist, texts stay German.
        return Modules.language != null && Modules.language.index() == 1;
    }

    /** The English text, or simply the German one. */
    public static String tr(String de) {
        if (de == null || de.isEmpty() || !english()) return de;
        return EN.getOrDefault(de, de);
    }

    public static String tr(String de, Object... args) {
        // Formats with Locale.ROOT so numbers look the same in every system locale; a translation
        // must keep the placeholders of the German text.
        return String.format(Locale.ROOT, tr(de), args);
    }

    private static boolean detect;

    /** Only on the first start: pick DE/EN from the Minecraft language on the next tick. */
    static void detectOnFirstStart() { detect = true; }

    /** Every tick, cheap: only works while detection is pending. */
    static void tick(Minecraft mc) {
        // Waits until the options and the language module exist, then runs once and clears the
        // flag.
        if (!detect || mc.options == null || Modules.language == null) return;
        detect = false;
        // Every code starting with "de" (de_de, de_at, ...) selects German; everything else
        // selects English.
        Modules.language.select(mc.options.languageCode.startsWith("de") ? 0 : 1);
    }
}
