/*
 * Scans every .java file under src/main/java for Lang.tr calls that start with string literals. It
 * joins and unescapes those literals and checks that each resulting key exists in the English
 * language resource. A second test switches Modules.language between index 1 and index 0 and
 * checks that Lang.tr and the text drawn by a ChangelogScreen follow the selection.
 */
package de.welrovel.client.crime;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.gui.ChangelogScreen;
import de.welrovel.client.crime.module.Modules;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

/** Every Lang.tr literal has its English text, and the language module switches them. */
class LangTest {
    // Lang.tr("a" + "b" ...: direct string literals, joined when concatenated.
    private static final String LIT = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    /**
     * Group 1 captures only the leading run of literals joined by +. Lang.tr(name) or
     * Lang.tr(prefix + "x") does not match at all, and Lang.tr("a" + b) yields just "a".
     */
    private static final Pattern CALL = Pattern.compile("Lang\\.tr\\(\\s*(" + LIT + "(?:\\s*\\+\\s*" + LIT + ")*)");
    /**
     * PART splits that run into single literals; group 1 of each is the text between the quotes,
     * still escaped.
     */
    private static final Pattern PART = Pattern.compile(LIT);

    @Test
    void everyLiteralHasEnglish() throws Exception {
        JsonObject en;
        try (var in = Lang.class.getResourceAsStream("/assets/welrovel/crimeclient/lang_en.json")) {
            en = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<String> missing = new ArrayList<>();
        int found = 0;
        // The path is relative, so the test expects the project root as its working directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = CALL.matcher(Files.readString(f));
                while (m.find()) {
                    StringBuilder text = new StringBuilder();
                    Matcher part = PART.matcher(m.group(1));
                    while (part.find()) text.append(unescape(part.group(1)));
                    found++;
                    if (!en.has(text.toString())) missing.add(f.getFileName() + ": " + text);
                }
            }
        }
        // The lower bound catches a scan that finds nothing, such as a wrong path or a pattern
        // matching no call, which would leave the missing list trivially empty.
        assertTrue(found > 100, "literals found: " + found);
        // Comparing with an empty list makes a failure print every missing key together with its
        // file name.
        assertEquals(List.of(), missing);
    }

    @Test
    void languageModuleSwitchesTexts() {
        Minecraft mc = TestGame.get();
        int before = Modules.language.index();
        try {
            Modules.language.select(1);
            // The keys are the German texts; with index 1 selected, "Sprache" comes back as
            // "Language".
            assertEquals("Language", Lang.tr("Sprache"));
            mc.gui.setScreen(new ChangelogScreen(null));
            assertTrue(drawn(mc).contains("First release of CrimeClient"), "the changelog shows the English entry");
            Modules.language.select(0);
            assertEquals("Sprache", Lang.tr("Sprache"));
            mc.gui.setScreen(new ChangelogScreen(null));
            assertTrue(drawn(mc).contains("Erste Version von CrimeClient"), "the changelog shows the German entry");
        } finally {
            Modules.language.select(before);
            mc.gui.setScreen(null);
        }
    }

    /**
     * Renders the current screen into a recording GuiGraphicsExtractor and joins its drawn entries
     * with newlines, so one contains check searches all of them.
     */
    private static String drawn(Minecraft mc) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.gui.extractScreen(g, 0f);
        return String.join("\n", g.drawn);
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { b.append(c); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                // i += 4 skips the hex digits, and the loop's own i++ then moves past the last
                // one.
                case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> b.append(n);
            }
        }
        return b.toString();
    }
}
