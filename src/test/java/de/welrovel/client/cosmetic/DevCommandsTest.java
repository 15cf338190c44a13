/*
 * Logs in against the local store fixture and checks that the vip and shards chat commands are
 * refused with the mod's prefixed message when the account lacks the dev rank. The refusal changes
 * when there is no account at all. A store call whose error ends in the mod's message is checked,
 * and every store action reports its error through the callback in German.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** The dev commands stay behind the rank check, and the store's English errors reach the user in German. */
class DevCommandsTest {
    /**
     * Returns an empty string when no system message has arrived yet, so comparisons never touch
     * an empty list.
     */
    private static String lastChat(Minecraft mc) {
        List<Component> chat = mc.player.systemMessages;
        return chat.isEmpty() ? "" : chat.getLast().getString();
    }

    @Test
    void devCommandsAreRefusedWithoutTheDevRank() throws Exception {
        Fixture.start();
        Minecraft mc = TestGame.inWorld();
        TestGame.run("tick"); // the language is picked on the first tick
        // Each poll refreshes the store again, because the account is filled in asynchronously
        // after a refresh.
        assertTrue(Fixture.await(() -> {
            Store.refresh();
            return Store.account() != null;
        }));
        assertEquals("", Store.rank());
        TestGame.run("chat /vip add Bob");
        // The expected text goes through Lang.tr, so it matches whichever language the first tick
        // picked.
        assertEquals("[CrimeClient] " + Lang.tr("Nur für Devs"), lastChat(mc));
        TestGame.run("chat /shards give Bob 50");
        assertEquals("[CrimeClient] " + Lang.tr("Nur für Devs"), lastChat(mc));
        // The count is taken first, so the test can show that some reply arrived even though it is
        // not the mod's refusal.
        int before = mc.player.systemMessages.size();
        TestGame.run("chat /shards give Bob 0"); // below the allowed amount: not run at all
        assertFalse(lastChat(mc).contains("CrimeClient"));
        assertTrue(mc.player.systemMessages.size() > before);

        Store.testReset(); // no account: another reason
        try {
            TestGame.run("chat /vip remove Bob");
            assertEquals("[CrimeClient] " + Lang.tr("Nur mit Minecraft-Konto"), lastChat(mc));
        } finally {
            // The account is restored in finally so later tests find the store logged in again.
            assertTrue(Fixture.await(() -> {
                Store.refresh();
                return Store.account() != null;
            }));
        }
    }

    @Test
    void storeErrorsAreShownInGerman() throws Exception {
        Fixture.start();
        TestGame.inWorld();
        // A CopyOnWriteArrayList is used because the callbacks may add from another thread while
        // the test thread reads its size.
        List<String> errors = new CopyOnWriteArrayList<>();
        Consumer<String> done = errors::add;
        // Each call waits for its own error before the next one starts, so the list order matches
        // the call order.
        Store.claimStreak(done);
        assertTrue(Fixture.await(() -> errors.size() == 1));
        Store.claimMilestone("days_7", done);
        assertTrue(Fixture.await(() -> errors.size() == 2));
        Store.buy("no_such_item", done);
        assertTrue(Fixture.await(() -> errors.size() == 3));
        Store.setRank("Bob", "vip", done);
        assertTrue(Fixture.await(() -> errors.size() == 4));
        Store.gift("Bob", 5, done);
        assertTrue(Fixture.await(() -> errors.size() == 5));
        // Each message is the German form of the store's error for the matching call, in call
        // order.
        assertEquals(List.of("Heute schon abgeholt", "Noch nicht erreicht", "Nicht im Store", "Nur für Devs",
                "Zu wenig Shards"), errors);
    }
}
