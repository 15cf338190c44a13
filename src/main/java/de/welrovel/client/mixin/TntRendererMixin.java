package de.welrovel.client.mixin;

import de.welrovel.client.crime.module.Modules;

import java.util.Locale;

import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows the remaining fuse time of primed TNT as a colored name tag
 * ("x.x s"), green above two seconds, yellow above one, red below.
 */
@Mixin(TntRenderer.class)
public class TntRendererMixin {

    /**
     * Squared so it compares directly with the squared camera distance without a square root.
     */
    private static final double MAX_DISTANCE_SQ = 48.0 * 48.0;

    /**
     * Runs at TAIL so vanilla has filled the state first; the fuse label then replaces any name
     * tag set there.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/PrimedTnt;"
            + "Lnet/minecraft/client/renderer/entity/state/TntRenderState;F)V", at = @At("TAIL"))
    private void welrovel$timer(PrimedTnt entity, TntRenderState state, float partialTicks, CallbackInfo ci) {
        // The module may not exist yet.
        if (Modules.tntTimer == null || !Modules.tntTimer.enabled()) return;
        // don't build the label for TNT too far away to read anyway
        if (state.distanceToCameraSq > MAX_DISTANCE_SQ) return;
        // At 20 ticks per second, 45 ticks gives 2.25, shown as "2.3 s" in green. A negative fuse
        // shows 0.0.
        float seconds = Math.max(0.0f, state.fuseRemainingInTicks / 20.0f);
        int color = seconds > 2.0f ? 0x55FF55 : seconds > 1.0f ? 0xFFDD55 : 0xFF5555;
        // Locale.ROOT keeps the decimal separator a dot in every locale.
        state.nameTag = Component.literal(String.format(java.util.Locale.ROOT, "%.1f s", seconds)).withColor(color);
        // place the label at the entity's name-tag attachment point
        state.nameTagAttachment = entity.getAttachments()
                .getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTicks));
    }
}
