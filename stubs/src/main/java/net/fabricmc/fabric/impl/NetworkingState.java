// Host side of the Fabric API stand-in: what the networking stand-ins keep (payload types, receivers, the channels the
// server announced, payloads sent).
package net.fabricmc.fabric.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class NetworkingState {
    /** Payload types registered for sending to the server, with their codecs. */
    public static final Map<Identifier, StreamCodec<?, ?>> SERVERBOUND = new LinkedHashMap<>();
    /** Payload types registered for receiving from the server, with their codecs. */
    public static final Map<Identifier, StreamCodec<?, ?>> CLIENTBOUND = new LinkedHashMap<>();
    /** Global receivers by payload id (their handler type is ClientPlayNetworking.PlayPayloadHandler). */
    public static final Map<Identifier, Object> RECEIVERS = new LinkedHashMap<>();
    /** The channels the server said it accepts: on joining, the mod's own (see FabricHost.join). */
    public static final Set<Identifier> SERVER_CHANNELS = new LinkedHashSet<>();
    /** Payloads the mod sent, in order. */
    public static final List<CustomPacketPayload> SENT = Collections.synchronizedList(new ArrayList<>());

    private NetworkingState() {
    }
}
