/*
 * Drives a full party life cycle against the fixture's party service. The test joins a world,
 * starts WatchClient, waits until it is online and posts a create request. It then checks the
 * hosted party and the party map, and posts end twice. A null callback result means success, so
 * the second end must come back with the service's error text. The finally block always stops the
 * client and leaves the world, even when an assertion fails.
 */
package de.welrovel.client.crime.watch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** A watch party through WatchClient and the party service replacement: create, list, end. */
class WatchClientServiceTest {
    /**
     * Sentinel placed in the result before a post. It is compared by identity, so it stays
     * distinct from any string or null the callback hands back.
     */
    private static final String PENDING = "pending";

    @Test
    void createListEnd() throws Exception {
        Fixture.start();
        Minecraft mc = Minecraft.getInstance();
        mc.joinWorld("party.test");
        try {
            WatchClient.start();
            assertTrue(Fixture.await(WatchClient::online));
            assertEquals("party.test", WatchClient.serverKey());

            JsonObject body = new JsonObject();
            body.addProperty("server", WatchClient.serverKey());
            body.addProperty("mode", "screen");
            body.addProperty("level", "minecraft:overworld");
            // Two opposite corners, (0,64,0) and (3,66,0), give a wall 4 blocks wide and 3 high in
            // the z = 0 plane. The second corner is read back unchanged below.
            body.add("corners", JsonParser.parseString("[[0,64,0],[3,66,0]]").getAsJsonArray());
            body.addProperty("facing", "north");
            assertNull(post("create", body));
            WatchClient.Party party = WatchClient.hosted();
            assertNotNull(party);
            assertTrue(party.screen());
            assertArrayEquals(new int[]{3, 66, 0}, party.corners()[1]);
            assertEquals(party, WatchClient.parties().get(party.id()));

            JsonObject end = new JsonObject();
            end.addProperty("id", party.id());
            assertNull(post("end", end));
            assertTrue(WatchClient.parties().isEmpty());
            assertNull(WatchClient.hosted());
            assertEquals("no such party", post("end", end));
        } finally {
            WatchClient.stop();
            mc.leaveWorld();
        }
    }

    /**
     * Posts body to route and blocks until the callback has run, then returns what it passed: null
     * on success or an error message.
     */
    private static String post(String route, JsonObject body) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>(PENDING);
        WatchClient.post(route, body, result::set);
        // Fails the test if Fixture.await reports that the callback never ran.
        assertTrue(Fixture.await(() -> result.get() != PENDING));
        return result.get();
    }
}
