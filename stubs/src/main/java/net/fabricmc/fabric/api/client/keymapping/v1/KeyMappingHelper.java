// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** The game's key list already holds every KeyMapping once it is constructed; this hands it back. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Repeats are not refused here; Fabric throws for them.
        return keyMapping;
    }
}
