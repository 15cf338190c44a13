// Stand-in for the host game's enum net.minecraft.client.PreferredGraphicsApi: only the members the mod calls, written from its callers.
package net.minecraft.client;

public enum PreferredGraphicsApi {
    DEFAULT,
    OPENGL
}
