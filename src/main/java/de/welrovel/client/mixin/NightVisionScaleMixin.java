/*
 * Overrides the static GameRenderer.getNightVisionScale at its head. When the entity's night
 * vision effect is one NightVision.isOwn accepts, the method returns 1 at once and vanilla's
 * calculation is skipped. Any other effect goes through vanilla unchanged.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.NightVision;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** fullbright's own night vision always counts in full: it never fades or flickers like a running-out potion. */
@Mixin(GameRenderer.class)
public class NightVisionScaleMixin {

    @Inject(method = "getNightVisionScale", at = @At("HEAD"), cancellable = true)
    private static void welrovel$ownNightVision(LivingEntity entity, float partialTick, CallbackInfoReturnable<Float> cir) {
        // LivingEntity.getEffect gives null when the entity has no night vision, and that value is
        // handed to NightVision.isOwn as it is.
        if (NightVision.isOwn(entity.getEffect(MobEffects.NIGHT_VISION))) cir.setReturnValue(1f);
    }
}
