// Stand-in for the host game's class net.minecraft.sounds.SoundEvent: only the members the mod calls, written from its callers.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
