/*
 * Routes GuiGraphicsExtractor's drawing calls through MenuStyle and Anim. Sprite and texture blits
 * are first offered to MenuStyle, which can draw a replacement and swallow the call. Otherwise
 * vanilla draws with a colour that MenuStyle may tint and Anim.fade then fades. Text colours get
 * the same tint and fade, while plain fills and gradients are only faded, so a pushAlpha fade
 * reaches everything drawn through these paths.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.anim.Anim;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The themed vanilla widgets, textures, hotbar and labels ({@link MenuStyle}), and the fade of
 * {@link Anim#pushAlpha} on every colour drawn.
 */
@Mixin(GuiGraphicsExtractor.class)
public class GuiGraphicsExtractorMixin {

    /** a redesigned sprite is drawn by MenuStyle instead; the rest keep their art, tinted and faded. */
    @WrapMethod(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V")
    private void welrovel$sprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int color,
                                 Operation<Void> original) {
        // MenuStyle gets the caller's colour; its own fills are faded when they are drawn.
        if (MenuStyle.sprite((GuiGraphicsExtractor) (Object) this, sprite, x, y, w, h, color)) return;
        // When MenuStyle does not take the sprite, the tint is applied first and the fade second,
        // so the fade acts on the tinted colour.
        original.call(pipeline, sprite, x, y, w, h, Anim.fade(MenuStyle.spriteColor(sprite, color)));
    }

    /** every texture blit: menu backdrops repainted, container textures tinted, all faded. */
    @WrapMethod(method = "innerBlit")
    private void welrovel$texture(RenderPipeline pipeline, Identifier texture, int x0, int x1, int y0, int y1,
                                  float u0, float u1, float v0, float v1, int color, Operation<Void> original) {
        // MenuStyle.texture gets only the target rectangle, not the UVs or colour; a true return
        // skips the vanilla blit entirely.
        if (MenuStyle.texture((GuiGraphicsExtractor) (Object) this, texture, x0, x1, y0, y1)) return;
        original.call(pipeline, texture, x0, x1, y0, y1, u0, u1, v0, v1,
                Anim.fade(MenuStyle.textureColor(texture, color)));
    }

    /** text colour: light labels on styled containers, faded. Only the overloads the others end in. */
    @ModifyVariable(method = {
            "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V",
            "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V",
            "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)V"},
            at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int welrovel$textColor(int color) {
        // Ordinal 2 is the third int argument, the colour after x and y; the boolean flag is left
        // untouched.
        return Anim.fade(MenuStyle.textColor(color));
    }

    /**
     * Ordinal 4 picks the fifth int, the colour after the four corner coordinates.
     */
    @ModifyVariable(method = "fill(IIIII)V", at = @At("HEAD"), argsOnly = true, ordinal = 4)
    private int welrovel$fill(int color) {
        return Anim.fade(color);
    }

    @WrapMethod(method = "fillGradient(IIIIII)V")
    private void welrovel$gradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom,
                                   Operation<Void> original) {
        // Each end colour is faded on its own before the original call runs.
        original.call(x0, y0, x1, y1, Anim.fade(colorTop), Anim.fade(colorBottom));
    }
}
