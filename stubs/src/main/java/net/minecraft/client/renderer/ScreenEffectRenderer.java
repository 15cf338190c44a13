// Stand-in for the host game's class net.minecraft.client.renderer.ScreenEffectRenderer: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/** The overlays over the whole view; of them only the fire is here (recorded as text). */
public class ScreenEffectRenderer {
    private static final TextureAtlasSprite FIRE = new TextureAtlasSprite(
            Identifier.withDefaultNamespace("textures/atlas/blocks.png"), Identifier.withDefaultNamespace("block/fire_1"));

    /** Host side: the overlays of a frame for the camera entity: the fire while it burns. */
    public void submit(Entity cameraEntity, PoseStack poseStack, SubmitNodeCollector collector) {
        // Only the fire overlay exists in this stub, tested on burning alone; the game also draws
        // the in-wall and underwater overlays and skips fire for spectators.
        if (cameraEntity.isOnFire()) submitFire(poseStack, collector, FIRE);
    }

    private static void submitFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite) {
        SubmitNodeStorage.record(submitNodeCollector, "fire overlay " + sprite.name() + " at height " + poseStack.last().pose().m31());
    }
}
