/*
 * Takes over the building of an item's render layers when the item has a held skin or a totem
 * skin. Held skins are checked first, so a totem skin is only looked up when no held skin applies.
 * Either branch resolves a model through the resolver's own private lookups, counts the layers
 * before and after updating the output, and attaches the mesh renderer to just the layers that
 * were added. It then cancels the vanilla method; items without either skin fall through to
 * vanilla.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.cosmetic.HeldSkins;
import de.welrovel.client.cosmetic.TotemMeshRenderer;
import de.welrovel.client.cosmetic.TotemSkins;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClientItem;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Resolves held and totem skins: builds the item's layers from the skin's model
 *  and attaches the custom mesh renderer to them */
@SuppressWarnings("UnstableApiUsage")
@Mixin(ItemModelResolver.class)
public abstract class ItemModelResolverMixin {

    /**
     * Mixin binds this to the resolver's private method of the same signature, so calls below use
     * the vanilla property lookup.
     */
    @Shadow
    private ClientItem.Properties getItemProperties(Identifier modelId) {
        throw new AssertionError();
    }

    /**
     * Bound the same way to the resolver's private model lookup.
     */
    @Shadow
    private ItemModel getItemModel(Identifier modelId) {
        throw new AssertionError();
    }

    /** Skinned items append their model's layers themselves, give them the mesh renderer
        and mark the state animated; other items fall through to vanilla */
    @Inject(method = "appendItemLayers", at = @At("HEAD"), cancellable = true)
    private void welrovel$totemSkin(ItemStackRenderState output, ItemStack item,
                                          ItemDisplayContext displayContext, @Nullable Level level,
                                          @Nullable ItemOwner owner, int seed, CallbackInfo ci) {

        HeldSkins.Skin heldSkin = HeldSkins.skinFor(item, owner);
        if (heldSkin != null) {
            // the draw for this skin in the current display context
            TotemMeshRenderer.Draw held = HeldSkins.draw(heldSkin, displayContext);
            // The held branch renders the stack's own model from its ITEM_MODEL component and only
            // changes how its layers are drawn, unlike the totem branch below.
            Identifier model = item.get(DataComponents.ITEM_MODEL);
            // The layer count taken before the update marks where the new layers begin; for
            // example, with 2 before and 4 after, only layers 2 and 3 get the mesh renderer.
            int before = ((ItemStackRenderStateAccessor) output).welrovel$activeLayerCount();
            output.setOversizedInGui(getItemProperties(model).oversizedInGui());
            // A level that is not a ClientLevel is passed on as null.
            getItemModel(model).update(output, item, (ItemModelResolver) (Object) this,
                    displayContext, level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
            // the newly added layers render through the mesh renderer
            ItemStackRenderStateAccessor acc = (ItemStackRenderStateAccessor) output;
            for (int i = before; i < acc.welrovel$activeLayerCount(); i++) {
                acc.welrovel$layers()[i].setupSpecialModel(
                    TotemMeshRenderer.INSTANCE, held);
            }
            // The draw becomes part of the state's identity, so two stacks whose draws differ are
            // not treated as the same render.
            output.appendModelIdentityElement(held);
            output.setAnimated();
            // Cancelling keeps vanilla from appending the item's default layers again after these.
            ci.cancel();
            return;
        }

        TotemSkins.Skin skin = TotemSkins.skinFor(item, owner);
        // Returning without cancelling leaves the layers entirely to vanilla.
        if (skin == null) return;
        // The totem skin supplies its own item model in place of the stack's model.
        Identifier model = skin.itemModel();
        int before = ((ItemStackRenderStateAccessor) output).welrovel$activeLayerCount();
        output.setOversizedInGui(getItemProperties(model).oversizedInGui());
        getItemModel(model).update(output, item, (ItemModelResolver) (Object) this,
                displayContext, level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
        // A totem skin without a mesh still swaps the model but keeps the normal layer rendering
        // and is not marked animated.
        if (skin.mesh() != null) {
            ItemStackRenderStateAccessor acc = (ItemStackRenderStateAccessor) output;
            for (int i = before; i < acc.welrovel$activeLayerCount(); i++) {
                // Each added layer gets its own draw built from the skin's mesh.
                acc.welrovel$layers()[i].setupSpecialModel(
                    TotemMeshRenderer.INSTANCE, TotemMeshRenderer.Draw.of(skin.mesh()));
            }
            output.appendModelIdentityElement(skin.mesh());
            output.setAnimated();
        }
        // Cancelled whether or not a mesh exists, because the skin's model layers have already
        // been appended.
        ci.cancel();
    }
}
