package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.welrovel.client.crime.module.Modules;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Item physics: dropped items tumble while in the air, lie down on the ground
 * and bob while in water, instead of the vanilla hovering spin.
 */
@Mixin(ItemEntityRenderer.class)
public class ItemEntityRendererMixin {

    /** Where an item entity is, stored on the render state during extraction. */
    private static final int AIR = 0, GROUND = 1, WATER = 2;
    /**
     * Kept on the render state because submit only sees the state, not the entity.
     */
    private static final RenderStateDataKey<Integer> PLACE =
            RenderStateDataKey.create(() -> "welrovel:item_place");

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/ItemEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;F)V", at = @At("TAIL"))
    private void welrovel$place(ItemEntity entity, ItemEntityRenderState state,
                                      float partialTicks, CallbackInfo ci) {
        // Water is checked first, so an item resting on the bottom of water bobs instead of lying
        // still.
        state.setData(PLACE, entity.isInWater() ? WATER : entity.onGround() ? GROUND : AIR);
    }

    /**
     * Replaces the vanilla translation with the item physics pose.
     */
    @WrapOperation(method = "submit", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V"))
    private void welrovel$placeItem(PoseStack pose, float x, float y, float z,
                                          Operation<Void> original, @Local(argsOnly = true) ItemEntityRenderState state) {
        // With item physics off, vanilla's translation is applied unchanged.
        if (!active()) {
            original.call(pose, x, y, z);
            return;
        }
        AABB box = state.item.getModelBoundingBox();
        // models at most one pixel deep count as flat
        float depth = (float) box.getZsize();
        // 0.0625 is one sixteenth of a block, a single pixel.
        boolean flat = depth <= 0.0625f;
        Integer place = state.getData(PLACE);
        // A state without the key counts as on the ground.
        int where = place == null ? GROUND : place;

        // per-entity random turn, radians to degrees
        float turn = state.bobOffset * 57.295776f;
        if (where == AIR) {
            // tumble around the middle of the model
            pose.translate(0f, 0.125f, 0f);
            // Turns 9 degrees per tick around Y and 23 around X; after 20 ticks that is 180 and
            // 460 degrees.
            pose.rotate(Axis.YP.rotationDegrees(turn + state.ageInTicks * 9f));
            pose.rotate(Axis.XP.rotationDegrees(state.ageInTicks * 23f + turn));
            // Moves the model's vertical middle onto the pivot, so it turns in place.
            pose.translate(0f, -(float) (box.minY + box.maxY) / 2f, 0f);
            return;
        }
        // bob gently in water
        float bob = where == WATER ? (float) Math.sin(state.ageInTicks / 12f + state.bobOffset) * 0.03f + 0.06f : 0f;
        // In water the lift swings between 0.03 and 0.09; on the ground it is 0.
        pose.translate(0f, bob, 0f);
        pose.rotate(Axis.YP.rotationDegrees(turn));
        if (flat) {
            // flat models lie down, raised by half the height of the stacked copies
            float stack = depth * 1.5f * (state.count - 1) / 2f;
            // For example depth 0.0625 with count 3 gives a raise of 0.09375. The extra 0.002
            // keeps the face just above the ground.
            pose.translate(0f, (float) -box.minZ + stack + 0.002f, 0f);
            // Laid on its back, so the model's minZ side ends up lowest, matching the minZ offset
            // above.
            pose.rotate(Axis.XP.rotationDegrees(-90f));
        } else {
            // other models stand on their lowest point
            pose.translate(0f, (float) -box.minY, 0f);
        }
    }

    /**
     * While item physics is on, every Axis rotation in submit is dropped, which removes vanilla's
     * spin.
     */
    @WrapOperation(method = "submit", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;rotate(Lcom/mojang/math/Axis;F)V"))
    private void welrovel$noSpin(PoseStack pose, Axis axis, float angle, Operation<Void> original) {
        if (!active()) original.call(pose, axis, angle);
    }

    /**
     * Modules may not be set up yet, so null counts as disabled.
     */
    private static boolean active() {
        return Modules.itemPhysics != null && Modules.itemPhysics.enabled();
    }

}
