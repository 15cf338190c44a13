package de.welrovel.client.render;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Builds icon stacks lazily and safely: a stack is only constructed once the item's
 * registry components are bound, otherwise an empty stack is returned.
 */
public final class Icons {
    private Icons() {}

    /** True once the item registry is bound and icon stacks may be built. */
    public static boolean ready() {
        // Stone serves as a probe: once its components are bound, the whole item registry is
        // treated as bound.
        return Items.STONE.builtInRegistryHolder().areComponentsBound();
    }

    /** An icon stack for the given item, or empty if the registry is not bound yet. */
    public static ItemStack of(Item item) {
        return item.builtInRegistryHolder().areComponentsBound() ? new ItemStack(item) : ItemStack.EMPTY;
    }

    /**
     * An id that does not parse yields an empty stack instead of failing.
     */
    public static ItemStack of(String id) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? ItemStack.EMPTY : of(BuiltInRegistries.ITEM.getValue(key));
    }
}
