// Stand-in for the host game's class net.minecraft.world.entity.EntityTypes: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = new EntityType<>(Identifier.withDefaultNamespace("player"),
            EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = create("lightning_bolt", 0.0F, 0.0F);
    public static final EntityType<ItemEntity> ITEM = create("item", 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = create("experience_orb", 0.5F, 0.5F);
    /**
     * TNT's eye height here is 0.85 of its height, about 0.83, where the game sets 0.15.
     */
    public static final EntityType<PrimedTnt> TNT = create("tnt", 0.98F, 0.98F);

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> create(String name, float w, float h) {
        return new EntityType<>(Identifier.withDefaultNamespace(name), EntityDimensions.scalable(w, h));
    }
}
