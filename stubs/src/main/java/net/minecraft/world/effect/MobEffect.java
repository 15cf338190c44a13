// Stand-in for the host game's class net.minecraft.world.effect.MobEffect: only the members the mod calls, written from its callers.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final boolean beneficial;
    private final int color;
    private final Component displayName;

    public MobEffect(boolean beneficial, int color, Component displayName) {
        this.beneficial = beneficial;
        this.color = color;
        this.displayName = displayName;
    }

    public boolean isBeneficial() {
        return beneficial;
    }

    public int getColor() {
        return color;
    }

    public Component getDisplayName() {
        // A fixed literal here; the game's name is translatable per language.
        return displayName;
    }
}
