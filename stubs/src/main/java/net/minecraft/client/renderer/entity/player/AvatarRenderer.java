// Stand-in for the host game's class net.minecraft.client.renderer.entity.player.AvatarRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws a player: its body, then its armour and the items in its hands (layers of the game's own), then the mod's layers. */
public class AvatarRenderer<A extends LivingEntity> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(PlayerModel model) {
        super(model);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state,
                               float yRot, float xRot) {
                // This records one text line per worn piece; the game's armour layer draws each
                // piece's equipment model instead.
                armour(collector, "head", state.headEquipment);
                armour(collector, "chest", state.chestEquipment);
                armour(collector, "legs", state.legsEquipment);
                armour(collector, "feet", state.feetEquipment);
            }
        });
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state,
                               float yRot, float xRot) {
                if (!state.rightHandItem.isEmpty()) SubmitNodeStorage.record(collector, "in hand THIRD_PERSON_RIGHT_HAND");
                state.rightHandItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                if (!state.leftHandItem.isEmpty()) SubmitNodeStorage.record(collector, "in hand THIRD_PERSON_LEFT_HAND");
                state.leftHandItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            }
        });
    }

    private static void armour(SubmitNodeCollector collector, String slot, ItemStack stack) {
        if (!stack.isEmpty()) SubmitNodeStorage.record(collector, "armour " + slot + " " + stack.getItem());
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    protected Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body();
    }

    @Override
    public void extractRenderState(A entity, AvatarRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.id = entity.getId();
        // Only the skin and the armour are taken from the player; the game also reads the shown
        // skin parts, the cape motion and the spectator state.
        if (entity instanceof Player player) {
            state.skin = Minecraft.getInstance().getSkinManager().createLookup(player.getGameProfile(), false).get();
            state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
            state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
            state.legsEquipment = player.getItemBySlot(EquipmentSlot.LEGS);
            state.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
        }
        // the main hand is the right one
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.rightHandItem, entity.getMainHandItem(),
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity.level(), entity, entity.getId());
        // The off-hand item always goes to the left hand here; the game follows the entity's main
        // arm, so a left-handed player's hands are swapped.
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.leftHandItem, entity.getOffhandItem(),
                ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity.level(), entity, entity.getId());
    }
}
