// Stand-in for the host game's class net.minecraft.world.scores.PlayerScoreEntry: only the members the mod calls, written from its callers.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;

/** One score row: its owner, value, optional display name and number format. */
public record PlayerScoreEntry(String owner, int value, Component display, NumberFormat numberFormatOverride) {
    /** A hidden row: an owner starting with '#'. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    public MutableComponent formatValue(NumberFormat format) {
        return (numberFormatOverride != null ? numberFormatOverride : format).format(value);
    }
}
