/*
 * Drives the cosmetics client state through its real entry points in a test game. The player's own
 * selection goes through CosmeticsConfig.set and load, and other players' state and emotes go
 * through the registered payload receivers. Each test reads the outcome back from the config file,
 * the Select payloads recorded in NetworkingState.SENT, CosmeticsState queries and the Store lock
 * rules. Every test restores what it changed in finally, because the game, the config and the
 * networking state are shared between tests.
 */
package de.welrovel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.net.Payloads;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.FabricHost;
import net.fabricmc.fabric.impl.NetworkingState;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;

class CosmeticsStateTest {
    /** What the server's payload of this type does when it arrives. */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void receive(CustomPacketPayload.Type<T> type, T payload) {
        // Looks up the handler registered for the payload's id and calls it as the server's
        // payload would, with the local player as context. A type with no receiver leaves handler
        // null, and the call throws.
        var handler = (ClientPlayNetworking.PlayPayloadHandler<T>) NetworkingState.RECEIVERS.get(type.id());
        handler.receive(payload, () -> Minecraft.getInstance().player);
    }

    private static String lastSelect() {
        // Walks SENT from the end, so the newest Select payload wins; the result is null when none
        // was sent.
        for (int i = NetworkingState.SENT.size() - 1; i >= 0; i--)
            if (NetworkingState.SENT.get(i) instanceof Payloads.Select s) return s.selection();
        return null;
    }

    @Test
    void savingTheSelectionWritesTheFileAndTellsTheServer() throws Exception {
        Minecraft mc = TestGame.inWorld();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("welrovel.json");
        Map<Slot, String> before = new EnumMap<>(CosmeticsConfig.selection());
        // The Select channel is marked as known to the server for this test, so saving the
        // selection sends it; it is removed again in finally.
        NetworkingState.SERVER_CHANNELS.add(Payloads.Select.TYPE.id());
        try {
            // Every slot is cleared first, so the file and the payload then hold only the wings
            // entry.
            for (Slot s : Slot.values()) CosmeticsConfig.set(s, null);
            CosmeticsConfig.set(Slot.WINGS, "angel_wings");
            assertTrue(Files.readString(file).contains("\"wings\": \"angel_wings\""));
            assertTrue(lastSelect().startsWith("wings=angel_wings"));
            assertEquals("angel_wings", CosmeticsState.selected(mc.player.getUUID(), Slot.WINGS).id());

            // over 1024 characters: cut back to the last whole entry
            CosmeticsConfig.set(Slot.HEAD, "x".repeat(1020));
            // The head entry alone is head= plus 1020 characters, 1025 in all, so it cannot fit
            // and only the wings entry remains.
            assertEquals("wings=angel_wings", lastSelect());

            // the file is read back; unknown slots and null ids are dropped, a broken file gives nothing
            Files.writeString(file, "{\"head\":\"star_halo\",\"bogus\":\"x\",\"wings\":null}");
            CosmeticsConfig.load();
            // Only the head entry survives, because bogus names no slot and wings is null.
            assertEquals(Map.of(Slot.HEAD, "star_halo"), CosmeticsConfig.selection());
            assertEquals("star_halo", CosmeticsState.selected(mc.player.getUUID(), Slot.HEAD).id());
            Files.writeString(file, "{broken");
            CosmeticsConfig.load();
            // A file that does not parse leaves the selection empty rather than keeping the
            // earlier one.
            assertTrue(CosmeticsConfig.selection().isEmpty());
        } finally {
            NetworkingState.SERVER_CHANNELS.remove(Payloads.Select.TYPE.id());
            // before was copied into its own map at the start, so each slot is restored to its
            // value from before the test.
            for (Slot s : Slot.values()) CosmeticsConfig.set(s, before.get(s));
        }
    }

    @Test
    void aLockedCosmeticIsRefusedOnlyWhenItWouldChangeTheSlot() {
        TestGame.inWorld();
        String before = CosmeticsConfig.selection().get(Slot.HEAD);
        Map<String, Integer> prices = Store.prices();
        JsonObject account = Store.account();
        try {
            CosmeticsConfig.set(Slot.HEAD, "star_halo");
            JsonObject unpaid = new JsonObject();
            unpaid.add("owned", new JsonArray());
            // An account owning nothing, with star_halo priced 100 and crystal_crown 200, makes
            // both priced ids locked.
            Store.testAccount(unpaid, Map.of("star_halo", 100, "crystal_crown", 200));
            assertTrue(Store.locked("crystal_crown"));
            assertFalse(Store.locked("fox_ears"), "unpriced");
            assertFalse(Store.locked(null));

            CosmeticsConfig.set(Slot.HEAD, "crystal_crown");
            // Switching to the locked crystal_crown is refused and the slot keeps star_halo, even
            // though star_halo is locked as well.
            assertEquals("star_halo", CosmeticsConfig.selection().get(Slot.HEAD));
            CosmeticsConfig.set(Slot.HEAD, "star_halo"); // re-setting the held id goes through
            assertEquals("star_halo", CosmeticsConfig.selection().get(Slot.HEAD));
            CosmeticsConfig.set(Slot.HEAD, null);
            assertNull(CosmeticsConfig.selection().get(Slot.HEAD));
        } finally {
            // Puts back the real account and prices when one existed, and otherwise calls
            // Store.testReset.
            if (account != null) Store.testAccount(account, prices);
            else Store.testReset();
            CosmeticsConfig.set(Slot.HEAD, before);
        }
    }

    @Test
    void othersStateAndEmotesArriveAndAreForgottenOnDisconnect() {
        Minecraft mc = TestGame.inWorld();
        UUID own = mc.player.getUUID();
        RemotePlayer other = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Other"));
        UUID id = other.getUUID();
        mc.level.addEntity(other);
        try {
            // a wrong-slot id and junk parts are dropped
            receive(Payloads.State.TYPE, new Payloads.State(id, "wings=void_wings;junk;head=frost_wings;aura=heart_aura"));
            assertEquals("void_wings", CosmeticsState.selected(id, Slot.WINGS).id());
            assertNull(CosmeticsState.selected(id, Slot.HEAD));
            // renderData holds just the two kept entries, wings before aura.
            assertEquals(List.of("void_wings", "heart_aura"),
                    CosmeticsState.renderData(id, false, 0, false).cosmetics().stream().map(c -> c.id()).toList());
            // our own state echoed back is ignored
            receive(Payloads.State.TYPE, new Payloads.State(own, "aura=rune_circle"));
            // String.valueOf avoids a null dereference when no aura is selected for the own
            // player.
            assertNotEquals("rune_circle", String.valueOf(CosmeticsState.selected(own, Slot.AURA)));

            Emote wave = Emote.all().getFirst();
            receive(Payloads.PlayEmote.TYPE, new Payloads.PlayEmote(id, "no_such_emote"));
            assertFalse(CosmeticsState.isEmoting(id));
            receive(Payloads.PlayEmote.TYPE, new Payloads.PlayEmote(id, wave.id));
            // The emote is read one tick after the other player's current tick count.
            assertEquals(wave, CosmeticsState.renderData(id, false, other.tickCount + 1, false).emote());

            receive(Payloads.State.TYPE, new Payloads.State(id, ""));
            assertNull(CosmeticsState.selected(id, Slot.WINGS), "an empty selection forgets the player");
            receive(Payloads.State.TYPE, new Payloads.State(id, "wings=void_wings"));
            // After the selection is set again, disconnecting must forget it along with any emote.
            FabricHost.disconnect(mc);
            assertNull(CosmeticsState.selected(id, Slot.WINGS));
            assertFalse(CosmeticsState.isEmoting(id));
        } finally {
            mc.level.removeEntity(other.getId());
            CosmeticsState.clearRemote();
        }
    }
}
