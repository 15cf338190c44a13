/*
 * Defines four custom packet payloads under one namespace. Each one is a record with a Type id
 * from typeOf and a StreamCodec made of a writer and a reader. Each reader must take the fields in
 * the same order and with the same length caps as its writer, or decoding misreads the buffer.
 * Selections are capped at MAX_STRING characters and emote names at 64, and the two per-player
 * payloads put the player UUID first.
 */
package de.welrovel.client.net;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * WelroVel custom payloads and their wire codecs.
 */
public final class Payloads {

    public static final String NAMESPACE = "welrovel";

    /**
     * Shared cap for selection strings; writeUtf throws on longer strings and readUtf refuses
     * them, so both sides must use the same value.
     */
    public static final int MAX_STRING = 1024;

    private Payloads() {
    }

    /**
     * Every payload id sits under the welrovel namespace, so each path must be unique.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        // Example: typeOf("play_emote") yields the id welrovel:play_emote.
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(NAMESPACE, path));
    }

    /** Selection change. */
    public record Select(String selection) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Select> TYPE = Payloads.typeOf("select");

        public static final StreamCodec<FriendlyByteBuf, Select> CODEC = CustomPacketPayload.codec(
                (p, buf) -> buf.writeUtf(p.selection, MAX_STRING),
                buf -> new Select(buf.readUtf(MAX_STRING)));

        /**
         * Returning the shared TYPE lets the network layer pair this payload with its registered
         * codec.
         */
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Trigger an emote. */
    public record Emote(String emote) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Emote> TYPE = Payloads.typeOf("emote");

        /**
         * Emote names use a fixed cap of 64 on both sides, tighter than MAX_STRING; changing one
         * side alone breaks decoding.
         */
        public static final StreamCodec<FriendlyByteBuf, Emote> CODEC = CustomPacketPayload.codec(
                (p, buf) -> buf.writeUtf(p.emote, 64),
                buf -> new Emote(buf.readUtf(64)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A player's current selection. */
    public record State(UUID player, String selection) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<State> TYPE = Payloads.typeOf("state");

        /**
         * Wire order is the player UUID, then the selection, and the reader consumes them in that
         * same order.
         */
        public static final StreamCodec<FriendlyByteBuf, State> CODEC = CustomPacketPayload.codec(
                (p, buf) -> {
                    buf.writeUUID(p.player);
                    buf.writeUtf(p.selection, MAX_STRING);
                },
                buf -> new State(buf.readUUID(), buf.readUtf(MAX_STRING)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Play an emote for a player. */
    public record PlayEmote(UUID player, String emote) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<PlayEmote> TYPE = Payloads.typeOf("play_emote");

        /**
         * Wire order is the player UUID, then the emote name capped at 64, matched field for field
         * by the reader.
         */
        public static final StreamCodec<FriendlyByteBuf, PlayEmote> CODEC = CustomPacketPayload.codec(
                (p, buf) -> {
                    buf.writeUUID(p.player);
                    buf.writeUtf(p.emote, 64);
                },
                buf -> new PlayEmote(buf.readUUID(), buf.readUtf(64)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
