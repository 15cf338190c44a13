// Stand-in for the host game's class net.minecraft.world.effect.MobEffects: only the members the mod calls, written from its callers.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", true, 0x33EBFF, "Speed");
    public static final Holder<MobEffect> STRENGTH = register("strength", true, 0xFFC700, "Strength");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", true, 0xC2FF66, "Night Vision");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, boolean beneficial, int color, String displayName) {
        // None carries the attribute modifiers the game's speed and strength apply.
        return BuiltInRegistries.MOB_EFFECT.register(Identifier.withDefaultNamespace(name),
                new MobEffect(beneficial, color, Component.literal(displayName)));
    }
}
