/*
 * Hooks the end of the player renderer's render-state extraction. It passes each client player,
 * its state and the partial tick to CosmeticsState.extract, which fills in the per-player
 * cosmetics. Entities that are not client players keep the state as the game filled it.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.CosmeticsState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Puts each player's cosmetics, custom skin and cape, skin layers, nametag and hidden armour on its render state. */
@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {

    /** TAIL, so the game has filled the state (skin, overlay flags, equipment) first. */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL"))
    private void welrovel$extract(LivingEntity entity, AvatarRenderState state, float partialTicks, CallbackInfo ci) {
        // The renderer's method takes any living entity, so the player type is checked before
        // handing over.
        if (entity instanceof AbstractClientPlayer player) {
            CosmeticsState.extract(state, player, partialTicks);
        }
    }
}
