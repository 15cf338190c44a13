package de.welrovel.client.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.render.Icons;
import de.welrovel.client.render.VoxelModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One cosmetic item and the renderer that draws it on a player.
 */
public record Cosmetic(String id, String name, Slot slot, int accent, String icon, Renderer renderer) {

    /** icon stacks, built once per icon key. */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();

    /** draws the cosmetic for one player. */
    @FunctionalInterface
    public interface Renderer { void render(Context context); }

    public record Context(PoseStack pose, SubmitNodeCollector collector, int light,
                          AvatarRenderState state, PlayerModel model) {
        public float age() { return state.ageInTicks; }

        /** draws a mesh fully opaque. */
        public void draw(VoxelModel m) { draw(m, 1f); }

        /**
         * draws a mesh at the given alpha: the body translucent against the
         * mod's white texture, glowing parts with the eyes render type.
         */
        public void draw(VoxelModel m, float alpha) {
            // Shared by every context and made on the first draw, once the texture can be
            // referenced.
            if (body == null) {
                body = RenderTypes.entityTranslucent(WHITE);
                halo = RenderTypes.eyes(WHITE);
            }
            // Copied so the deferred lambda keeps this frame's light value.
            int l = light;
            collector.submitCustomGeometry(pose, body, (poseStack, buffer) -> m.renderBody(poseStack, buffer, l, alpha));
            // The halo is a second, eyes-type pass and is only submitted for meshes with glow.
            if (m.hasGlow())
                collector.submitCustomGeometry(pose, halo, (poseStack, buffer) -> m.renderHalo(poseStack, buffer, alpha));
        }
    }

    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("welrovel", "textures/white.png");
    private static RenderType body, halo;

    /** the icon as an item stack, empty until icons are ready. */
    public ItemStack iconStack() {
        // Nothing is cached before icons are ready, so early calls don't store empty stacks.
        if (!Icons.ready()) return ItemStack.EMPTY;
        // Cached by icon key alone; a key that resolves to nothing stays empty for good.
        return ICONS.computeIfAbsent(icon, key -> {
            // "model:" gives a totem stack showing the named item model
            if (key.startsWith("model:")) {
                var stack = new ItemStack(Items.TOTEM_OF_UNDYING);
                // "model:ns:path" sets the item model to "ns:path".
                stack.set(DataComponents.ITEM_MODEL, Identifier.parse(key.substring(6)));
                return stack;
            }
            if (key.startsWith("skin:")) return HeldSkins.iconStack(slot, key.substring(5));
            // An unparsable key gives an empty stack.
            var item = Identifier.tryParse(key);
            return item == null ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.getValue(item));
        });
    }
}
