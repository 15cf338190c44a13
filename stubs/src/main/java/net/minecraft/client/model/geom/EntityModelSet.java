// Stand-in for the host game's class net.minecraft.client.model.geom.EntityModelSet: only the members the mod calls, written from its callers.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    /** Every layer bakes to a plain part tree (root with the humanoid parts), as no model files exist here. */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        // Unknown locations give a tree too; the game throws for an undefined layer.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
                "cape", "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "ear"}) {
            parts.put(name, new ModelPart(new HashMap<>()));
        }
        return new ModelPart(parts);
    }
}
