// Stand-in for the host game's class net.minecraft.world.level.block.Blocks: only the members the mod calls, written from its callers.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Blocks {
    private static final Map<String, Block> BY_NAME = new HashMap<>();
    public static final Block AIR = block("air", null);
    public static final Block STONE = block("stone", ItemTags.PICKAXES);
    public static final Block DIRT = block("dirt", ItemTags.SHOVELS);
    public static final Block OAK_LOG = block("oak_log", ItemTags.AXES);
    public static final Block WATER = block("water", null);

    private Blocks() {
    }

    /** Host side: the block of that name, or null. */
    public static Block byName(String name) {
        return BY_NAME.get(name);
    }

    private static Block block(String name, TagKey<Item> minedWith) {
        Block block = new Block(Identifier.withDefaultNamespace(name), minedWith);
        BY_NAME.put(name, block);
        return block;
    }
}
