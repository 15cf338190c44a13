// Stand-in for the host game's class net.minecraft.client.model.geom.ModelLayers: only the members the mod calls, written from its callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = create("player");
    public static final ModelLayerLocation PLAYER_CAPE = create("player_cape");

    private ModelLayers() {
    }

    private static ModelLayerLocation create(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }
}
