// Stand-in for the host game's class net.minecraft.client.renderer.entity.player.AvatarRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer<A extends LivingEntity> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(PlayerModel model) {
        super(model);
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
        if (entity instanceof Player player) {
            state.skin = Minecraft.getInstance().getSkinManager().createLookup(player.getGameProfile(), false).get();
            state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
            state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
            state.legsEquipment = player.getItemBySlot(EquipmentSlot.LEGS);
            state.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
        }
    }
}
