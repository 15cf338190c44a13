/*
 * Wraps the two draw calls inside the screen's combined render state extraction so that screens
 * implementing Animated get their motion applied. The background call runs under a pushed alpha
 * taken from the motion's backdrop value. The content call runs between the motion's beginContent
 * and endContent. Screens that are not Animated take the plain original calls.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** plays {@link ScreenMotion} over any animated screen. the backdrop drawn by
 * {@code extractBackground} is faded through {@link Anim}'s alpha. */
@Mixin(Screen.class)
public class ScreenMotionMixin {

    @WrapOperation(method = "extractRenderStateWithTooltipAndSubtitles",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;extractBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void welrovel$background(Screen self, GuiGraphicsExtractor g, int mouseX, int mouseY,
            float a, Operation<Void> original) {
        if (self instanceof Animated animated) {
            // pushAlpha returns the previous alpha, which goes back in the finally block so a
            // thrown exception does not leave later drawing faded.
            float prev = Anim.pushAlpha(animated.motion().backdrop());
            try {
                original.call(self, g, mouseX, mouseY, a);
            } finally {
                Anim.restoreAlpha(prev);
            }
        } else {
            original.call(self, g, mouseX, mouseY, a);
        }
    }

    @WrapOperation(method = "extractRenderStateWithTooltipAndSubtitles",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void welrovel$content(Screen self, GuiGraphicsExtractor g, int mouseX, int mouseY,
            float a, Operation<Void> original) {
        if (self instanceof Animated animated) {
            ScreenMotion motion = animated.motion();
            // beginContent returns a value that endContent takes back, and the finally block makes
            // the pair bracket the content call even when it throws.
            float prev = motion.beginContent(g, self.width, self.height);
            try {
                original.call(self, g, mouseX, mouseY, a);
            } finally {
                motion.endContent(g, prev);
            }
        } else {
            original.call(self, g, mouseX, mouseY, a);
        }
    }
}
