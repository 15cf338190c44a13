// Stand-in for the host game's class net.minecraft.client.model.geom.ModelLayerLocation: only the members the mod calls, written from its callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
