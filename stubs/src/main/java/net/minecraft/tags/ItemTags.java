// Stand-in for the host game's class net.minecraft.tags.ItemTags: only the members the mod calls, written from its callers.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Item tags over the items this stand-in registers (see {@link Items}). */
public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords", Set.of(Items.DIAMOND_SWORD));
    public static final TagKey<Item> AXES = create("axes", Set.of(Items.DIAMOND_AXE));
    public static final TagKey<Item> PICKAXES = create("pickaxes", Set.of(Items.DIAMOND_PICKAXE));
    public static final TagKey<Item> SHOVELS = create("shovels", Set.of(Items.DIAMOND_SHOVEL));
    /**
     * Empty here, though the game's tag lists every hoe; each other tag here holds one item.
     */
    public static final TagKey<Item> HOES = create("hoes", Set.of());
    public static final TagKey<Item> SPEARS = create("spears", Set.of(Items.IRON_SPEAR));

    private ItemTags() {
    }

    private static TagKey<Item> create(String name, Set<Item> members) {
        return new TagKey<>(Identifier.withDefaultNamespace(name), members);
    }
}
