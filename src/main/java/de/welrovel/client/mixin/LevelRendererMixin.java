package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.watch.ScreenRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** block outline repaint and the screen watch pass inside the world submit. */
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {

    /** vanilla block outline thickness, the base the recolour scales. */
    private static final float VANILLA_WIDTH = 2.5f;

    /** recolour and rescale the looked-at outline when block outline is enabled. */
    @WrapOperation(method = "submitBlockOutline", at = @At(value = "INVOKE", ordinal = 1,
            target = "Lnet/minecraft/client/renderer/LevelRenderer;submitHitOutline(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/rendertype/RenderType;Lnet/minecraft/client/renderer/state/level/BlockOutlineRenderState;IFZ)V"))
    private void welrovel$outline(LevelRenderer self, PoseStack poseStack, SubmitNodeCollector collector,
                                        RenderType type, BlockOutlineRenderState state, int color, float width,
                                        boolean afterTerrain, Operation<Void> original) {
        // Only when the module exists and is on; otherwise vanilla color and width pass through.
        // Width example: vanilla 2.5 with setting 2 gives 5, and any other incoming width is
        // scaled by the same ratio.
        if (Modules.blockOutline != null && Modules.blockOutline.enabled()) {
            // Keeps the theme's RGB and forces alpha to 0xe0 (224 of 255), so the outline is
            // always slightly translucent whatever the theme alpha.
            color = (Theme.color(Modules.blockOutlineColor.index(), 0f) & 0x00ffffff) | 0xe0000000;
            // vanilla thickness 2.5 is the base, the width setting scales it
            width = (width / VANILLA_WIDTH) * Modules.blockOutlineWidth.get();
        }
        // Always called, so the outline is never suppressed, only changed.
        original.call(self, poseStack, collector, type, state, color, width, afterTerrain);
    }

    /** the watch pass: submits the watch screens before the block entities. */
    @Inject(method = "submitBlockEntities", at = @At("HEAD"))
    private void welrovel$watchScreens(PoseStack poseStack, LevelRenderState state,
                                             SubmitNodeCollector collector, CallbackInfo ci) {
        // HEAD means the watch screens enter the collector before any block entity of this frame.
        ScreenRenderer.submit(poseStack, collector);
    }
}
