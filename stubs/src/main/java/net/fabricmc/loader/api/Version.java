// Stand-in for the Fabric loader's interface net.fabricmc.loader.api.Version: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
