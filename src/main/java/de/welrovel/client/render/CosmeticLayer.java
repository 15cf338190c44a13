/*
 * Render layer that first submits the 3D skin layers for every avatar. For visible, non-spectator
 * avatars that carry cosmetics render data, it then draws any playing emote's prop and each
 * equipped cosmetic in the model root's pose. An emote can hide the cosmetics at its current time.
 */
package de.welrovel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.cosmetic.Cosmetic;

import java.util.List;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** Draws a player's equipped cosmetics plus SkinLayers-3D body layers. */
public class CosmeticLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    public CosmeticLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
            AvatarRenderState state, float yRot, float xRot) {
        // This runs before the data and visibility checks, so skin layers are submitted even for
        // invisible or spectating avatars.
        SkinLayers3D.submit(poseStack, collector, light, state, this.getParentModel());

        CosmeticsState.RenderData data = state.getData(CosmeticsState.RENDER_DATA);

        if (data == null || state.isInvisible || state.isSpectator) {
            return;
        }

        poseStack.pushPose();
        // Props and cosmetics are drawn relative to the model root's transform, and the push and
        // pop keep that transform out of later layers.
        this.getParentModel().root().translateAndRotate(poseStack);

        // A playing emote renders its prop and may hide the cosmetics.
        boolean hideModel = false;

        if (data.emote() != null) {
            data.emote().renderProp(poseStack, collector, light, this.getParentModel(), data.emoteTime());
            hideModel = data.emote().hidesPlayer(data.emoteTime());
        }

        Cosmetic.Context context = new Cosmetic.Context(poseStack, collector, light, state, this.getParentModel());

        // When the emote hides the player, the list is empty, but the prop has already been drawn
        // above.
        List<Cosmetic> cosmetics = hideModel ? List.of() : data.cosmetics();

        for (Cosmetic cosmetic : cosmetics) {
            cosmetic.renderer().render(context);
        }

        poseStack.popPose();
    }
}
