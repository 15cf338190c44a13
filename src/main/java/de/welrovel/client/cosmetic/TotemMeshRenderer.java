package de.welrovel.client.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.bb.BBModel;
import de.welrovel.client.bb.BBRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Special item model renderer that draws a Blockbench totem mesh instead of
 * the flat item.
 */
public final class TotemMeshRenderer implements SpecialModelRenderer<TotemMeshRenderer.Draw> {
    /**
     * The only instance. The constructor is private.
     */
    public static final TotemMeshRenderer INSTANCE = new TotemMeshRenderer();

    /**
     * The mesh to draw, an optional uniform scale around a pivot (in pixels),
     * and whether the mesh is turned.
     */
    public record Draw(BBModel model, float scale, float pivotX, float pivotY, float pivotZ, boolean turned) {
        public static Draw of(BBModel model) {
            return new Draw(model, 1f, 0f, 0f, 0f, false);
        }
    }

    private TotemMeshRenderer() {
    }

    @Override
    public Draw extractArgument(ItemStack stack) {
        // With no per-stack argument, submit() returns without drawing unless a Draw is supplied.
        return null; // no per-stack argument
    }

    @Override
    public void submit(Draw draw, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       int overlayCoords, boolean hasFoil, int outlineColor) {
        if (draw == null || draw.model() == null) {
            return;
        }
        // Push and pop keep these transforms local to this draw. The null return comes before the
        // push, so nothing is left unbalanced.
        poseStack.pushPose();
        // Scale around the pivot, which is given in pixels.
        if (draw.scale() != 1f) {
            // Translate, scale, translate back keeps the pivot fixed. Pixels divided by 16 give
            // blocks: pivot 8,8,8 is the block centre 0.5.
            poseStack.translate(draw.pivotX() / 16f, draw.pivotY() / 16f, draw.pivotZ() / 16f);
            poseStack.scale(draw.scale(), draw.scale(), draw.scale());
            poseStack.translate(-draw.pivotX() / 16f, -draw.pivotY() / 16f, -draw.pivotZ() / 16f);
        }
        if (draw.turned()) {
            // Half turn around the x=y diagonal through the block centre:
            // swaps x and y and mirrors z.
            poseStack.translate(0.5f, 0.5f, 0.5f);
            // The axis (√½, √½, 0) is already unit length. A π turn maps x→y, y→x and z→−z.
            poseStack.mulPose(new Matrix4f().rotation(
                (float) Math.PI, 0.70710678f, 0.70710678f, 0.0f));
            poseStack.translate(-0.5f, -0.5f, -0.5f);
        }
        // Time in seconds. Taking milliseconds modulo 3 600 000 keeps it within 0 to 3600, small
        // enough for float precision.
        BBModel m = draw.model();
        // Idle animation driven by wall-clock time, wrapping every hour.
        BBRenderer.renderStatic(m, poseStack, collector, lightCoords,
            m.animation("idle"), (System.currentTimeMillis() % 3_600_000L) / 1000f, hasFoil);
        poseStack.popPose();
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // No extents reported.
    }
}
