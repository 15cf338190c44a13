// Stand-in for the host game's class net.minecraft.client.renderer.entity.EntityRenderDispatcher: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;

/** One renderer per kind of entity the mod meets: players, other living entities, items, TNT, the rest. */
public class EntityRenderDispatcher {
    private final EntityModelSet models = new EntityModelSet();
    private final AvatarRenderer<AbstractClientPlayer> playerRenderer;
    private final LivingEntityRenderer<LivingEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> livingRenderer;
    private final ItemEntityRenderer itemRenderer = new ItemEntityRenderer();
    private final TntRenderer tntRenderer = new TntRenderer();
    private final EntityRenderer<Entity, EntityRenderState> plainRenderer = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    };

    public EntityRenderDispatcher() {
        this.playerRenderer = new AvatarRenderer<>(new PlayerModel(models.bakeLayer(ModelLayers.PLAYER), false));
        this.livingRenderer = new LivingEntityRenderer<>(new HumanoidModel<>(models.bakeLayer(ModelLayers.PLAYER))) {
            @Override
            public HumanoidRenderState createRenderState() {
                return new HumanoidRenderState();
            }

            @Override
            protected Identifier getTextureLocation(HumanoidRenderState state) {
                return Identifier.withDefaultNamespace("textures/entity/" + state.entityType.id().getPath() + ".png");
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // All players share one wide-arm model here, and every other living entity gets a humanoid
        // renderer with the player's model, whereas the game picks a player renderer by skin model
        // and others by their entity type.
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) playerRenderer;
        }
        if (entity instanceof ItemEntity) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) itemRenderer;
        }
        if (entity instanceof PrimedTnt) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) tntRenderer;
        }
        if (entity instanceof LivingEntity) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) livingRenderer;
        }
        return plainRenderer;
    }

    /** Whether the entity is drawn this frame, seen from the camera at camX, camY, camZ; every entity is. */
    public <E extends Entity> boolean shouldRender(E entity, double camX, double camY, double camZ) {
        // Always true in this stub; the game also culls entities by the view frustum and distance.
        return true;
    }

    /** Host side: one entity of a frame: its render state, then what its renderer submits (body, layers, name). */
    public <E extends Entity> void submit(E entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector,
                                          CameraRenderState camera) {
        submit(getRenderer(entity), entity, partialTick, poseStack, collector, camera);
    }

    private static <E extends Entity, S extends EntityRenderState> void submit(EntityRenderer<? super E, S> renderer, E entity,
            float partialTick, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        renderer.submit(renderer.createRenderState(entity, partialTick), poseStack, collector, camera);
    }

    /**
     * Host side, called once after the mods are initialised: fires the layer registration event for
     * each living-entity renderer (players as the player type), adding the layers the listeners give.
     */
    public void registerLayers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        fire(EntityTypes.PLAYER, playerRenderer, context);
        // The shared living renderer is announced with a null type in this stub; under Fabric each
        // listener gets the entity type its renderer was made for.
        fire(null, livingRenderer, context);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fire(EntityType<?> type, LivingEntityRenderer<?, ?, ?> renderer, EntityRendererProvider.Context context) {
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(type, renderer,
                layer -> ((LivingEntityRenderer) renderer).addLayer((RenderLayer) layer), context);
    }

    /** Host side: the living-entity renderers, for the layer registration event. */
    public List<LivingEntityRenderer<?, ?, ?>> livingRenderers() {
        return List.of(playerRenderer, livingRenderer);
    }

    /** Host side: the players' renderer. */
    public AvatarRenderer<AbstractClientPlayer> playerRenderer() {
        return playerRenderer;
    }
}
