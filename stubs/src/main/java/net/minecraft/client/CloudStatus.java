// Stand-in for the host game's enum net.minecraft.client.CloudStatus: only the members the mod calls, written from its callers.
package net.minecraft.client;

public enum CloudStatus {
    OFF,
    FAST,
    FANCY
}
