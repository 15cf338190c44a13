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
 * Nothing is rendered: every text draw appends "text X,Y COLOUR string" and every item draw
 * "item X,Y id" to {@link #drawn} (X,Y after the pose, so in screen coordinates; COLOUR is ARGB hex).
 * A part of a text with a colour of its own stands in the string as "{RRGGBB part}".
 * Fills append "fill X0,Y0 X1,Y1 COLOUR", gradients "gradient X0,Y0 X1,Y1 TOP BOTTOM", sprites
 * "sprite ID X,Y WxH COLOUR", texture blits "blit ID X,Y WxH COLOUR".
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

    // ---- shapes ----

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %s %08x", corners(x0, y0, x1, y1), color));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        drawn.add(String.format("gradient %s %08x %08x", corners(x0, y0, x1, y1), colorTop, colorBottom));
    }

    /** "X0,Y0 X1,Y1": the corners after the pose. */
    private String corners(int x0, int y0, int x1, int y1) {
        Vector2f p0 = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f p1 = pose.transformPosition(x1, y1, new Vector2f());
        return Math.round(p0.x) + "," + Math.round(p0.y) + " " + Math.round(p1.x) + "," + Math.round(p1.y);
    }

    // ---- textures and sprites ----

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
        recordRect("blit " + texture, x0, y0, x1, y1, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    /** A GUI sprite tinted with an ARGB colour (-1 leaves it as it is). */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        net.minecraft.server.packs.resources.ResourceManager.check(sprite, "textures/gui/sprites/" + sprite.getPath() + ".png");
        recordRect("sprite " + sprite, x, y, x + width, y + height, color);
    }

    /** Records "WHAT X,Y WxH COLOUR" for the rectangle x0..x1, y0..y1 after the pose. */
    private void recordRect(String what, int x0, int y0, int x1, int y1, int color) {
        Vector2f p0 = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f p1 = pose.transformPosition(x1, y1, new Vector2f());
        drawn.add(String.format("%s %d,%d %dx%d %08x", what, Math.round(Math.min(p0.x, p1.x)), Math.round(Math.min(p0.y, p1.y)),
                Math.round(Math.abs(p1.x - p0.x)), Math.round(Math.abs(p1.y - p0.y)), color));
    }

    /**
     * Draws nothing and records nothing, where the game draws the entity state into the box
     * x0..x1, y0..y1.
     */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
    }

    // ---- text ----

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored and no shadow is recorded, where the game draws a drop shadow
        // when it is true.
        if (text != null)
            record(font, text, x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null)
            record(font, text.getVisualOrderText(), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null)
            record(font, text, x, y, color);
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
        // The width is ignored and no box is recorded, only the text, where the game fills a dark
        // box behind it.
        text(font, text, x, y, color);
    }

    private void record(Font font, FormattedCharSequence text, int x, int y, int color) {
        record(font, styled(text), FormattedCharSequence.plain(text), x, y, color);
    }

    /** Host side: the text with each part of a colour of its own as "{RRGGBB part}". */
    public static String styled(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        Integer[] open = {null};
        text.accept((index, style, cp) -> {
            Integer c = style.getColor() == null ? null : style.getColor().getValue();
            if (!java.util.Objects.equals(c, open[0])) {
                if (open[0] != null) out.append('}');
                if (c != null) out.append(String.format("{%06x ", c));
                open[0] = c;
            }
            out.appendCodePoint(cp);
            return true;
        });
        if (open[0] != null) out.append('}');
        return out.toString();
    }

    private void record(Font font, String text, int x, int y, int color) {
        record(font, text, text, x, y, color);
    }

    private void record(Font font, String text, String plain, int x, int y, int color) {
        if ((color >>> 24) == 0 || text.isEmpty())
            return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(p.x), py = Math.round(p.y);
        int[] clip = scissors.peek();
        if (clip != null) {
            Vector2f e = pose.transformPosition(x + font.width(plain), y + font.lineHeight, new Vector2f());
            int ex = Math.round(e.x), ey = Math.round(e.y);
            if (Math.max(px, ex) <= clip[0] || Math.min(px, ex) >= clip[2]
                    || Math.max(py, ey) <= clip[1] || Math.min(py, ey) >= clip[3])
                return;
        }
        drawn.add(String.format("text %d,%d %08x %s", px, py, color, text));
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
        // Recorded at once as one entry, where the game holds the tooltip back and draws it after
        // the rest of the frame.
        if (text != null)
            drawn.add("tooltip " + x + "," + y + " " + text.getString());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        // Each line is recorded at the given x,y with no frame, where the game stacks the lines in
        // a tooltip box.
        for (FormattedCharSequence line : lines)
            drawn.add("tooltip " + x + "," + y + " " + FormattedCharSequence.plain(line));
    }
}
