// Stand-in for the host game's class net.minecraft.sounds.SoundEvents: only the members the mod calls, written from its callers.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(event("block.note_block.pling"));
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final SoundEvent FIRECHARGE_USE = event("item.firecharge.use");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = event("block.amethyst_block.chime");

    private SoundEvents() {
    }

    /**
     * Unlike the game, which registers each event, this only builds it.
     */
    private static SoundEvent event(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
