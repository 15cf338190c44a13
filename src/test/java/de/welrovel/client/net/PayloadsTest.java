/*
 * Sends each network payload record through its StreamCodec and checks that the decoded record
 * equals the sent one, that the play-emote type carries the expected id, and that the string
 * length limits hold at their edges.
 */
package de.welrovel.client.net;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadsTest {
    /**
     * Encodes into one buffer and decodes from a new buffer over its bytes, so decoding sees
     * exactly what was written.
     */
    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        return codec.decode(new FriendlyByteBuf(buf.toByteArray()));
    }

    @Test
    void payloadsSurviveTheWireAndKeepTheirLimits() {
        UUID id = UUID.randomUUID();
        assertEquals(new Payloads.Select("wings=angel_wings;head=star_halo"),
                roundTrip(Payloads.Select.CODEC, new Payloads.Select("wings=angel_wings;head=star_halo")));
        assertEquals(new Payloads.Emote("wave"), roundTrip(Payloads.Emote.CODEC, new Payloads.Emote("wave")));
        assertEquals(new Payloads.State(id, "cape=custom_cape"),
                roundTrip(Payloads.State.CODEC, new Payloads.State(id, "cape=custom_cape")));
        assertEquals(new Payloads.PlayEmote(id, "dance"),
                roundTrip(Payloads.PlayEmote.CODEC, new Payloads.PlayEmote(id, "dance")));
        assertEquals("welrovel:play_emote", Payloads.PlayEmote.TYPE.id().toString());

        // selections up to 1024 characters, emotes up to 64
        String full = "x".repeat(Payloads.MAX_STRING);
        // A selection of exactly Payloads.MAX_STRING characters survives; one character more makes
        // the round trip throw, as does a 65-character emote.
        assertEquals(full, roundTrip(Payloads.Select.CODEC, new Payloads.Select(full)).selection());
        assertThrows(RuntimeException.class, () -> roundTrip(Payloads.Select.CODEC, new Payloads.Select(full + "x")));
        assertThrows(RuntimeException.class, () -> roundTrip(Payloads.Emote.CODEC, new Payloads.Emote("e".repeat(65))));
    }
}
