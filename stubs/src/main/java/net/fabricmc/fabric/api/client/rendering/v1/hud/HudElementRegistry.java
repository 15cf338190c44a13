// Stand-in for the Fabric API's class net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry: only the members the mod calls, written from its callers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.fabric.impl.HudLayers;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    /** Draws the element just before the given layer. */
    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        HudLayers.insertBefore(beforeThis, identifier, element);
    }
}
