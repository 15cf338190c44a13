package de.welrovel.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.crime.social.NametagRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the vanilla nametag render with the custom nametag whenever nametag data is available. */
@Mixin(EntityRenderer.class)
public class EntityRendererMixin {

    /**
     * Runs before vanilla submits the nametag. Cancelling means the custom nametag is drawn
     * instead of the vanilla one, not on top of it.
     */
    @Inject(method =
            "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;I)V",
            at = @At("HEAD"), cancellable = true)
    private void welrovel$nametag(EntityRenderState state, PoseStack pose, SubmitNodeCollector out,
                                        CameraRenderState camera, int offset, CallbackInfo ci) {
        // With no name to show there is nothing to replace, so vanilla handles the state
        // unchanged.
        if (state.nameTag == null) return;
        // an avatar state that was never checked during extraction gets its nametag data extracted here,
        // using the matching player from the client level
        NametagRenderer.Data data = state.getData(NametagRenderer.KEY);
        // The CHECKED marker keeps this fallback from running again for a state that extraction
        // already handled.
        if (data == null && state instanceof AvatarRenderState avatar
            && state.getData(NametagRenderer.CHECKED) == null) {
            AbstractClientPlayer player = welrovel$find(avatar);
            if (player != null) {
                // The age comes from the live entity in whole ticks, since no partial tick is
                // known at this point.
                avatar.ageInTicks = player.tickCount;
                Minecraft mc = Minecraft.getInstance();
                // A partial tick of 1 is passed because this path has no frame delta. The last
                // argument says whether this is the local player.
                NametagRenderer.extract(player, avatar, /*deltaPartialTick*/1f, player == mc.player);
                data = state.getData(NametagRenderer.KEY);
            }
        }
        if (data != null) {
            NametagRenderer.submit(state, data, pose, out, camera, offset);
            // Cancelled only when custom data exists, so vanilla still draws its nametag
            // otherwise.
            ci.cancel();
        }

    }

    /** Finds the player entity of the client level matching the avatar state */
    private static AbstractClientPlayer welrovel$find(AvatarRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there are no players to match.
        if (mc.level == null) return null;
        // by entity id
        if (state.id != 0 && mc.level.getEntity(state.id) instanceof AbstractClientPlayer player) return player;
        // otherwise the nearest player within one block of the state's position
        AbstractClientPlayer best = null;
        // This limit is a squared distance, so 1 also means one block. A player exactly one block
        // away is not matched.
        double bestDist = 1;
        for (Player player : mc.level.players()) {
            double distance = player.distanceToSqr(state.x, state.y, state.z);
            if (distance < bestDist && player instanceof AbstractClientPlayer cp) {
                best = cp;
                bestDist = distance;
            }

        }
        // Null when no player lies within range.
        return best;
    }

}
