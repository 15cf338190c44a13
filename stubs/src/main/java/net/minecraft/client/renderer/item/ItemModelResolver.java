// Stand-in for the host game's class net.minecraft.client.renderer.item.ItemModelResolver: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/** No item models are loaded here: every model gives one plain layer for a non-empty stack, a block's item a full block. */
public class ItemModelResolver {
    private static final ItemModel PLAIN = model(false);
    private static final ItemModel FULL_BLOCK = model(true);

    private static ItemModel model(boolean fullBlock) {
        return (output, item, resolver, displayContext, level, owner, seed) -> {
            if (!item.isEmpty()) {
                output.newLayer().setFullBlock(fullBlock);
            }
        };
    }

    private ClientItem.Properties getItemProperties(Identifier modelId) {
        // This always gives the default properties and ignores the id, so oversizedInGui stays
        // false; the game reads them from the item's loaded definition.
        return ClientItem.Properties.DEFAULT;
    }

    /** The model of the item of a block in Blocks (same name) is a full block. */
    private ItemModel getItemModel(Identifier modelId) {
        return modelId.getNamespace().equals("minecraft") && Blocks.byName(modelId.getPath()) != null ? FULL_BLOCK : PLAIN;
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack item, ItemDisplayContext displayContext, Entity entity) {
        updateForTopItem(output, item, displayContext, entity.level(), (ItemOwner) entity, entity.getId());
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack item, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        output.clear();
        if (!item.isEmpty()) {
            output.setDisplayContext(displayContext);
            appendItemLayers(output, item, displayContext, level, owner, seed);
        }
    }

    public void appendItemLayers(ItemStackRenderState output, ItemStack item, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        Identifier model = item.get(DataComponents.ITEM_MODEL);
        if (model == null) {
            return;
        }
        output.appendModelIdentityElement(model);
        output.setOversizedInGui(getItemProperties(model).oversizedInGui());
        getItemModel(model).update(output, item, this, displayContext,
                level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
    }
}
