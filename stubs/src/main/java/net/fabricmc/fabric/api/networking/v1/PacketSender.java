// Stand-in for the Fabric API's interface net.fabricmc.fabric.api.networking.v1.PacketSender: the mod only receives
// it in connection callbacks and never calls it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
