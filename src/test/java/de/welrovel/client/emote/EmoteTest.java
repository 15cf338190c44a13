/*
 * Reads the id of every entry in the bundled emote index, then calls Emote.load(). Emote.all()
 * must then hold exactly those ids in the same order, each with a positive duration. Because load
 * drops entries whose animation the rig lacks, this equality means no listed emote was dropped.
 */
package de.welrovel.client.emote;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.welrovel.client.TestGame;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The bundled emote index and rig load, and every listed emote has its animation. */
class EmoteTest {
    @Test
    void indexAndRigLoad() throws Exception {
        // Called only for its side effect of having the game set up.
        TestGame.get();
        List<String> listed = new ArrayList<>();
        try (var in = Emote.class.getResourceAsStream("/assets/welrovel/emotes/index.json")) {
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray())
                listed.add(e.getAsJsonObject().get("id").getAsString());
        }
        assertFalse(listed.isEmpty());

        Emote.load();
        // load() keeps only the entries whose animation the rig has.
        assertEquals(listed, Emote.all().stream().map(e -> e.id).toList());
        for (Emote e : Emote.all()) assertTrue(e.duration > 0, e.id);
    }
}
