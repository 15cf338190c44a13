// Stand-in for the host game's class net.minecraft.client.renderer.entity.EntityRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.player.Player;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer() {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTicks;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isDiscrete();
        state.distanceToCameraSq = entity.distanceToSqr(Minecraft.getInstance().gameRenderer.mainCamera().position());
        if (shouldShowName(entity, state.distanceToCameraSq)) {
            state.nameTag = entity.getDisplayName();
            // lightCoords is never set in this stub, so name tags get the field's default, whereas
            // the game fills it from the light at the entity.
            state.nameTagAttachment = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTicks));
        }
    }

    /** Other players and named entities show their name within 64 blocks; the camera entity does not. */
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        // The game's test also weighs the crosshair target, teams and invisibility; this stub
        // makes only these three checks.
        return entity != Minecraft.getInstance().getCameraEntity() && (entity instanceof Player || entity.hasCustomName())
                && distanceToCameraSq < 64 * 64;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) {
            submitNameDisplay(state, poseStack, collector, camera, 0);
        }
    }

    protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector,
                                     CameraRenderState camera, int offset) {
        if (state.nameTagAttachment != null && state.nameTag != null) {
            collector.submitNameTag(poseStack, state.nameTagAttachment, offset, state.nameTag, !state.isDiscrete,
                    state.lightCoords, camera);
        }
    }
}
