// Stand-in for the host game's class net.minecraft.client.renderer.entity.ItemEntityRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity, ItemEntityRenderState> {
    @Override
    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    @Override
    public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // the number of copies drawn for the stack, not its item count
        int n = entity.getItem().getCount();
        state.count = n <= 1 ? 1 : n <= 16 ? 2 : n <= 32 ? 3 : n <= 48 ? 4 : 5;
        state.bobOffset = entity.bobOffset;
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.item, entity.getItem(), ItemDisplayContext.GROUND,
                entity.level(), null, entity.getId());
    }

    @Override
    public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // host side: the records give the item's place, then its pose within the entity's
        SubmitNodeStorage.record(collector, String.format(Locale.ROOT, "dropped item %.2f,%.2f,%.2f", state.x, state.y, state.z));
        Matrix4f entity = new Matrix4f(poseStack.last().pose()).invert();
        poseStack.pushPose();
        // A fixed lift in this stub; the game bobs the item with its age and bobOffset and lifts
        // it by its model's height.
        poseStack.translate(0f, 0.25f, 0f);
        poseStack.rotate(Axis.YP, state.ageInTicks / 20f + state.bobOffset);
        SubmitNodeStorage.record(collector, "item pose " + SubmitNodeStorage.pose(entity.mul(poseStack.last().pose())));
        // One copy is submitted whatever state.count says; the game submits that many copies,
        // scattered.
        state.item.submit(poseStack, collector, state.lightCoords, 0xA0000, state.outlineColor);
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
