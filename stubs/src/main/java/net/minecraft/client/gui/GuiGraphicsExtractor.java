// Stand-in for the host game's class net.minecraft.client.gui.GuiGraphicsExtractor: only the members the mod calls, written from its callers.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Nothing is rendered: every text draw appends "text X,Y string" and every item draw
 * "item X,Y id" to {@link #drawn} (X,Y after the pose, so in screen coordinates).
 * Tooltips append "tooltip X,Y line". Texts fully outside the active scissor are not recorded.
 */
public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer above everything drawn so far; nothing to do here. */
    public void nextStratum() {
    }

    // ---- scissor ----

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int[] r = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]),
                    Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty())
            throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    // ---- shapes (only gradients are recorded, with their colours) ----

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        Vector2f p0 = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f p1 = pose.transformPosition(x1, y1, new Vector2f());
        drawn.add(String.format("gradient %d,%d %d,%d %08x %08x", Math.round(p0.x), Math.round(p0.y),
                Math.round(p1.x), Math.round(p1.y), colorTop, colorBottom));
    }

    // ---- textures and sprites (nothing recorded) ----

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int srcWidth, int srcHeight, int textureWidth, int textureHeight, int color) {
        innerBlit(pipeline, texture, x, x + width, y, y + height, u / textureWidth, (u + srcWidth) / textureWidth,
                v / textureHeight, (v + srcHeight) / textureHeight, color);
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        innerBlit(RenderPipelines.GUI_TEXTURED, texture, x0, x1, y0, y1, u0, u1, v0, v1, -1);
    }

    /** Where every texture blit ends: the texture's region u0..u1, v0..v1 over x0..x1, y0..y1. */
    private void innerBlit(RenderPipeline pipeline, Identifier texture, int x0, int x1, int y0, int y1,
            float u0, float u1, float v0, float v1, int color) {
        if (net.minecraft.client.Minecraft.getInstance() != null)
            net.minecraft.client.Minecraft.getInstance().getTextureManager().check(texture);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    /** A GUI sprite tinted with an ARGB colour (-1 leaves it as it is). */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        net.minecraft.server.packs.resources.ResourceManager.check(sprite, "textures/gui/sprites/" + sprite.getPath() + ".png");
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
    }

    // ---- text ----

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null)
            record(font, text, x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null)
            record(font, text.getString(), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null)
            record(font, FormattedCharSequence.plain(text), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    /** Text on a dark box of the given width. */
    public void textWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
        text(font, text, x, y, color);
    }

    private void record(Font font, String text, int x, int y, int color) {
        if ((color >>> 24) == 0 || text.isEmpty())
            return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(p.x), py = Math.round(p.y);
        int[] clip = scissors.peek();
        if (clip != null) {
            Vector2f e = pose.transformPosition(x + font.width(text), y + font.lineHeight, new Vector2f());
            int ex = Math.round(e.x), ey = Math.round(e.y);
            if (Math.max(px, ex) <= clip[0] || Math.min(px, ex) >= clip[2]
                    || Math.max(py, ey) <= clip[1] || Math.min(py, ey) >= clip[3])
                return;
        }
        drawn.add("text " + px + "," + py + " " + text);
    }

    // ---- items ----

    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty())
            return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        drawn.add("item " + Math.round(p.x) + "," + Math.round(p.y) + " "
                + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    // ---- tooltips ----

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        if (text != null)
            drawn.add("tooltip " + x + "," + y + " " + text.getString());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines)
            drawn.add("tooltip " + x + "," + y + " " + FormattedCharSequence.plain(line));
    }
}
