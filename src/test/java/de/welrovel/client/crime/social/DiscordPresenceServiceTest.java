/*
 * Runs the Discord presence against LocalServices' IPC endpoint: leaving a world should publish
 * the main-menu activity, and joining a server should publish one naming that host. Fixture.await
 * polls the last received activity, because it arrives asynchronously after the ticks.
 */
package de.welrovel.client.crime.social;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;
import standin.server.LocalServices;

/** The presence over Discord's IPC socket to the stand-in: handshake, then the menu's and a server's activity. */
class DiscordPresenceServiceTest {
    @Test
    void menuThenServer() throws Exception {
        Fixture.start();
        Modules.discord.setEnabled(true);
        // Twenty ticks after leaving give the service time to send the update before polling
        // begins.
        TestGame.run("leave", "tick 20");
        assertTrue(Fixture.await(() -> details(Lang.tr("Im Hauptmenü"))), "menu activity");
        TestGame.run("join play.example.net", "tick 20");
        assertTrue(Fixture.await(() -> details(Lang.tr("Auf") + " play.example.net")), "server activity");
        TestGame.run("leave", "tick 20");
    }

    /**
     * The check is false until an activity has arrived, so await keeps polling rather than failing
     * on null.
     */
    private static boolean details(String expected) {
        JsonObject activity = LocalServices.discord().lastActivity();
        return activity != null && expected.equals(activity.get("details").getAsString());
    }
}
