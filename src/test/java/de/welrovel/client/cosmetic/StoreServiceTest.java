/*
 * Writes a one-line price list into Fixture.ROOT/store and polls Store.refresh until the item
 * shows a price of 250 and an account is present. It then checks that the account holds no shards
 * and no rank and that the item is locked. Store.buy reports its outcome through the callback at a
 * later point, so the test polls the captured error and expects the item to stay locked
 * afterwards.
 */
package de.welrovel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import standin.server.Fixture;

/** The unpaid store stand-in: prices show, the item stays locked, buying is refused. */
class StoreServiceTest {
    @Test
    void pricesShownBuyRefused() throws Exception {
        Fixture.start();
        Files.createDirectories(Fixture.ROOT.resolve("store"));
        Files.writeString(Fixture.ROOT.resolve("store/prices.txt"), "standin_halo 250\n");

        assertTrue(Fixture.await(() -> {
            Store.refresh();
            // Both conditions are polled together, since the checks below read the account and
            // expect the price list already in place.
            return Store.price("standin_halo") == 250 && Store.account() != null;
        }));
        assertEquals(0, Store.shards());
        assertEquals("", Store.rank());
        assertTrue(Store.locked("standin_halo"));

        AtomicReference<String> error = new AtomicReference<>();
        Store.buy("standin_halo", error::set);
        assertTrue(Fixture.await(() -> error.get() != null));
        assertEquals("Zu wenig Shards", error.get());
        assertTrue(Store.locked("standin_halo"));
    }
}
