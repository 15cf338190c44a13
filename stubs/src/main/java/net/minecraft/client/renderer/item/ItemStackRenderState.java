// Stand-in for the host game's class net.minecraft.client.renderer.item.ItemStackRenderState: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private boolean animated;
    private boolean oversizedInGui;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private final List<Object> modelIdentityElements = new ArrayList<>();

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].clear();
        }
        activeLayerCount = 0;
        animated = false;
        oversizedInGui = false;
        modelIdentityElements.clear();
    }

    public void setDisplayContext(ItemDisplayContext displayContext) {
        this.displayContext = displayContext;
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            int old = layers.length;
            layers = Arrays.copyOf(layers, old * 2);
            for (int i = old; i < layers.length; i++) {
                layers[i] = new LayerRenderState();
            }
        }
        return layers[activeLayerCount++];
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public void setAnimated() {
        animated = true;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setOversizedInGui(boolean oversizedInGui) {
        this.oversizedInGui = oversizedInGui;
    }

    public boolean isOversizedInGui() {
        return oversizedInGui;
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentityElements.add(element);
    }

    public Object getModelIdentity() {
        return List.copyOf(modelIdentityElements);
    }

    /** No model geometry exists here: a full-block layer is a cube, any other a flat item, one pixel deep. */
    public AABB getModelBoundingBox() {
        if (isEmpty())
            return new AABB(0, 0, 0, 0, 0, 0);
        for (int i = 0; i < activeLayerCount; i++) {
            if (layers[i].fullBlock)
                return new AABB(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5);
        }
        return new AABB(-0.5, -0.5, -0.03125, 0.5, 0.5, 0.03125);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(poseStack, collector, lightCoords, overlayCoords, outlineColor);
        }
    }

    public class LayerRenderState {
        private @Nullable SpecialModelRenderer<Object> specialRenderer;
        private @Nullable Object argumentForSpecialRendering;
        private boolean foil;
        private boolean fullBlock;

        public void clear() {
            specialRenderer = null;
            argumentForSpecialRendering = null;
            foil = false;
            fullBlock = false;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, @Nullable T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argumentForSpecialRendering = argument;
        }

        public void setFoil(boolean foil) {
            this.foil = foil;
        }

        /** Host side: whether the layer's model is a full block (a block's item). */
        public void setFullBlock(boolean fullBlock) {
            this.fullBlock = fullBlock;
        }

        void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
            poseStack.pushPose();
            if (specialRenderer != null) {
                specialRenderer.submit(argumentForSpecialRendering, poseStack, collector, lightCoords, overlayCoords,
                        foil, outlineColor);
            } else {
                // A layer without a special renderer records one text line naming the whole
                // stack's model identity, and its foil is ignored; the game submits the layer's
                // quads with their foil.
                SubmitNodeStorage.record(collector, "item model " + getModelIdentity());
            }
            poseStack.popPose();
        }
    }
}
