// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.NetworkingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False when a receiver for this type exists already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!NetworkingState.CLIENTBOUND.containsKey(type.id()))
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered for receiving");
        return NetworkingState.RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True only while connected to a server that announced this channel. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance() != null && Minecraft.getInstance().getConnection() != null
                && NetworkingState.SERVER_CHANNELS.contains(type.id());
    }

    /** Kept, and printed to standard output as {@code [payload] <type> <content>}. */
    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance() == null || Minecraft.getInstance().getConnection() == null)
            throw new IllegalStateException("Cannot send a payload while not in game");
        // Nothing reaches a server: the payload is only recorded and printed, where Fabric sends
        // it over the connection.
        NetworkingState.SENT.add(payload);
        System.out.println("[payload] " + payload.type().id() + " " + payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        LocalPlayer player();
    }
}
