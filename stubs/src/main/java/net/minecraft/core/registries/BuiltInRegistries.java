// Stand-in for the host game's class net.minecraft.core.registries.BuiltInRegistries: only the members the mod calls, written from its callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    /** The items the mod names (see {@link Items}); an unknown id gives {@code minecraft:air}. */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    static {
        ITEM.setDefault(Identifier.withDefaultNamespace("air"));
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
