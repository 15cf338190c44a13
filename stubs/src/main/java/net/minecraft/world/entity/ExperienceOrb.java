// Stand-in for the host game's class net.minecraft.world.entity.ExperienceOrb: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }
}
