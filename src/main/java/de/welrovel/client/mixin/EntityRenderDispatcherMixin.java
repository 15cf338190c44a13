/*
 * Before vanilla decides whether an entity is drawn, FpsMode.skipEntity gets the entity and camera
 * coordinates. A true answer makes shouldRender return false at once; otherwise vanilla's own
 * check runs.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.FpsMode;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** FPS mode: far entities are not drawn. */
@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void welrovel$fpsMode(E entity, double camX, double camY, double camZ,
                                                     CallbackInfoReturnable<Boolean> cir) {
        // Only false is forced, so entities that vanilla culls stay culled.
        if (FpsMode.skipEntity(entity, camX, camY, camZ)) cir.setReturnValue(false);
    }
}
