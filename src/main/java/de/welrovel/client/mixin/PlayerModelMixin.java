package de.welrovel.client.mixin;

import de.welrovel.client.CosmeticsState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** apply the active emote to the avatar pose, after vanilla animated the rig.
 * priority above the default so this runs after other setupAnim injections. */
@Mixin(
        value = HumanoidModel.class,
        priority = 1500
)
public class PlayerModelMixin {

    /**
     * TAIL plus priority 1500 lets the emote pose overwrite vanilla and lower-priority setupAnim
     * changes.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void welrovel$emote(HumanoidRenderState state, CallbackInfo ci) {
        // only player avatars carry emote data
        if (!(state instanceof AvatarRenderState av)) {
            return;
        }
        CosmeticsState.RenderData rd = av.getData(CosmeticsState.RENDER_DATA);
        // No render data or no emote leaves the pose as vanilla set it.
        if (rd == null || rd.emote() == null) {
            return;
        }
        // The emote sets its pose on this model at the given emoteTime.
        rd.emote().apply((HumanoidModel<?>) (Object) this, rd.emoteTime());
    }
}
