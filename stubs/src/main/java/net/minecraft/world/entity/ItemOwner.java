// Stand-in for the host game's class net.minecraft.world.entity.ItemOwner: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

public interface ItemOwner {
    default LivingEntity asLivingEntity() {
        return this instanceof LivingEntity l ? l : null;
    }
}
