// Host side of the Fabric API stand-in: the HUD layers in drawing order, the game's own (drawn by the host) and the
// ones the mod attached.
package net.fabricmc.fabric.impl;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.resources.Identifier;

public final class HudLayers {
    /** One layer; element is null for the game's own layers. */
    public record Layer(Identifier id, HudElement element) {
    }

    /**
     * Only the hotbar and the chat exist as the game's layers, so attaching before any other
     * vanilla layer throws.
     */
    private static final List<Layer> LAYERS = new ArrayList<>(List.of(
            new Layer(VanillaHudElements.HOTBAR, null),
            new Layer(VanillaHudElements.CHAT, null)));

    private HudLayers() {
    }

    public static synchronized void insertBefore(Identifier before, Identifier id, HudElement element) {
        for (Layer l : LAYERS)
            if (l.id().equals(id)) throw new IllegalArgumentException("HUD element " + id + " exists already");
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(before)) {
                LAYERS.add(i, new Layer(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + before);
    }

    public static synchronized List<Layer> layers() {
        return List.copyOf(LAYERS);
    }
}
