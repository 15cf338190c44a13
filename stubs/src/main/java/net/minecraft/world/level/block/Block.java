// Stand-in for the host game's class net.minecraft.world.level.block.Block: only the members the mod calls, written from its callers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind; here it also names the tools that mine it fast (null: none). */
public class Block {
    private final Identifier id;
    private final TagKey<Item> minedWith;
    private final BlockState defaultState;

    public Block(Identifier id, TagKey<Item> minedWith) {
        this.id = id;
        this.minedWith = minedWith;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The item of the same name, air when there is none. */
    public Item asItem() {
        // Here the item is found by the block's own id. Minecraft maps each block to its item
        // instead, which can have another name, such as a wall torch giving a torch.
        return BuiltInRegistries.ITEM.getValue(id);
    }

    /** Host side: the tools that mine this block fast, or null. */
    public TagKey<Item> minedWith() {
        return minedWith;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
