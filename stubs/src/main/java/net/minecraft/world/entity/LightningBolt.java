// Stand-in for the host game's class net.minecraft.world.entity.LightningBolt: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    /** A bolt lasts a few ticks and then goes. */
    @Override
    public void tick() {
        super.tick();
        // Goes after three ticks; the game's bolt may first flash again.
        if (--life < 0)
            discard();
    }
}
