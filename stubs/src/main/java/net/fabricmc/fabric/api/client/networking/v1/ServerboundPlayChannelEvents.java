// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents: only the members the mod calls, written from its callers.
// Fired when the server announces the channels it accepts (on joining, see FabricHost.join).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

public final class ServerboundPlayChannelEvents {
    public static final Event<Register> REGISTER = new Event<>(listeners -> (handler, sender, client, channels) -> {
        for (Register l : listeners) l.onChannelRegister(handler, sender, client, channels);
    });

    private ServerboundPlayChannelEvents() {
    }

    @FunctionalInterface
    public interface Register {
        void onChannelRegister(ClientPacketListener handler, PacketSender sender, Minecraft client, List<Identifier> channels);
    }
}
