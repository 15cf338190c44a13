// Stand-in for the host game's class net.minecraft.client.model.player.PlayerCapeModel: only the members the mod calls, written from its callers.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerCapeModel extends HumanoidModel<AvatarRenderState> {
    public PlayerCapeModel(ModelPart root) {
        super(root);
    }
}
