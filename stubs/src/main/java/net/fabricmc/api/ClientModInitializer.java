// Stand-in for the Fabric loader's interface net.fabricmc.api.ClientModInitializer: only the members the mod calls, written from its callers.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
