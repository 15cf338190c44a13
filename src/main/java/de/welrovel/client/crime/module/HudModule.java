package de.welrovel.client.crime.module;

import com.google.gson.JsonObject;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * A {@link Module} that draws a small HUD panel on the screen.
 *
 * Placement is resolution independent: every anchor is a fraction of the
 * free area, so a module keeps the same spot on any window size. The free
 * area is the screen minus the panel itself, hence anchors 0 and 1 sit the
 * panel flush against the opposite edges. The pixel offset then fine tunes
 * the anchored position, clamped to the free area.
 *
 * On top of that the player can place the panel by hand: the position editor
 * stores the top-left corner as fractions of the free area. That is stored
 * independently of the anchor, so it tracks the window size and lands the
 * panel where it was dropped.
 */
public abstract class HudModule extends Module {
    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 3.0f;
    final float anchorX;
    final float anchorY;
    /** Fine adjustment in pixels, added to the anchored position. */
    private final int offsetX;
    private final int offsetY;
    /** True once the panel was placed by hand. Then {@link #x} decides, not the anchor. */
    private boolean placed;
    /** Top-left corner as a fraction of the free area, used once the panel was placed by hand. */
    public float x;
    public float y;
    /** Scale factor. Width and height are unscaled. */
    public float scale = 1f;
    /** Pixel shift added to the anchored position; ignored once the panel was placed by hand. */
    int shiftX;
    int shiftY;
    /**
     * Subclasses resize these inside draw, so the layout math uses the size from the last drawn
     * frame.
     */
    protected int width = 40;
    protected int height = 12;

    protected HudModule(String id, String name, String description,
                        boolean defaultEnabled, float anchorX, float anchorY,
                        int offsetX, int offsetY) {
        this(id, name, description, Category.HUD, defaultEnabled, anchorX, anchorY, offsetX, offsetY);
    }

    /** For panels living outside the HUD category. */
    protected HudModule(String id, String name, String description, Category category,
                        boolean defaultEnabled, float anchorX, float anchorY,
                        int offsetX, int offsetY) {
        super(id, name, description, category, defaultEnabled);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Draw the panel contents with the origin at (0,0). */
    protected abstract void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview);

    /** Size on screen, scale applied. All layout math goes through these. */
    public int scaledWidth() {
        return Math.round(width * scale);
    }

    public int scaledHeight() {
        return Math.round(height * scale);
    }

    /** Screen position of the panel's top-left corner for the given screen size. */
    public int screenX(int screenWidth) {
        // Clamped at 0, so a panel wider than the screen sits at the left edge instead of going
        // negative. Example: a 320 wide screen and a 40 wide panel give free = 280; anchor 1 then
        // puts the corner at 280, flush right.
        int free = Math.max(0, screenWidth - scaledWidth());
        // A hand placed panel ignores offset and shift. Otherwise the offset is clamped into the
        // free area, but the shift is added after the clamp, so it can push the panel off screen.
        return placed ? Math.round(x * free)
                : Mth.clamp(Math.round(anchorX * free) + offsetX, 0, free) + shiftX;
    }

    public int screenY(int screenHeight) {
        int free = Math.max(0, screenHeight - scaledHeight());
        return placed ? Math.round(y * free)
                : Mth.clamp(Math.round(anchorY * free) + offsetY, 0, free) + shiftY;
    }

    public boolean placed() {
        return placed;
    }

    /**
     * Drop the panel's top-left corner at a screen position. Converts the
     * pixel position into fractions of the free area, clamped to 0..1, and
     * marks the panel as placed by hand.
     */
    public void moveTo(int px, int py, int screenWidth, int screenHeight) {
        // Not clamped like in screenX, so a panel at least as wide as the screen stores 0.
        // Example: px 140 with freeX 280 stores 0.5.
        int freeX = screenWidth - scaledWidth();
        int freeY = screenHeight - scaledHeight();
        x = freeX <= 0 ? 0f : Mth.clamp((float) px / freeX, 0f, 1f);
        y = freeY <= 0 ? 0f : Mth.clamp((float) py / freeY, 0f, 1f);
        placed = true;
    }

    public void render(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        render(g, mc, preview, 1f, 0f, 0f);
    }

    /**
     * Draws the panel. Below a progress of 1 the panel eases in with a fade
     * and a small scale overshoot; the drawing is additionally shifted by
     * (dx, dy) without touching the stored coordinates.
     */
    public void render(GuiGraphicsExtractor g, Minecraft mc, boolean preview,
                       float shown, float dx, float dy) {
        int sx = screenX(g.guiWidth());
        int sy = screenY(g.guiHeight());
        // Gets the stored corner, without dx/dy and without the pop animation below.
        Theme.hudOrigin(sx, sy);
        g.pose().pushMatrix();
        if (shown >= 1f) {
            g.pose().translate(sx + dx, sy + dy);
            g.pose().scale(scale, scale);
            draw(g, mc, preview);
        } else {
            float old = Anim.pushAlpha(shown);
            // With v = outBack(shown), grow = scale × (0.9 + 0.1 v). At v = 1 it is exactly scale,
            // so the eased frame meets the settled one.
            float grow = scale * (0.9f + 0.1f * Anim.outBack(shown));
            // Pop around the scaled center, then account for the corner the
            // unscaled draw assumes.
            g.pose().translate(sx + dx + scaledWidth() / 2f, sy + dy + scaledHeight() / 2f);
            g.pose().scale(grow, grow);
            // After the scale call, units are unscaled, so the half size uses width/height and not
            // the scaled values.
            g.pose().translate(-width / 2f, -height / 2f);
            draw(g, mc, preview);
            // Puts back the alpha returned by pushAlpha, so nested fades are kept.
            Anim.restoreAlpha(old);
        }
        g.pose().popMatrix();
    }

    @Override
    public void write(JsonObject json) {
        super.write(json);
        // An unplaced panel writes no x/y. read takes the presence of both keys as the placed
        // flag, so the state round-trips.
        if (placed) {
            json.addProperty("x", x);
            json.addProperty("y", y);
        }
        json.addProperty("scale", scale);
    }

    @Override
    public void read(JsonObject json) {
        super.read(json);
        // Out of range values are clamped on load. A missing scale falls back to 1.
        placed = json.has("x") && json.has("y");
        x = placed ? Mth.clamp(json.get("x").getAsFloat(), 0f, 1f) : 0f;
        y = placed ? Mth.clamp(json.get("y").getAsFloat(), 0f, 1f) : 0f;
        scale = json.has("scale") ? Mth.clamp(json.get("scale").getAsFloat(), MIN_SCALE, MAX_SCALE) : 1f;
    }

    /** Resets the module and its layout. */
    @Override
    public void reset() {
        super.reset();
        resetLayout();
    }

    /**
     * x and y are left as they are. They have no effect while placed is false, and moveTo
     * overwrites both.
     */
    public void resetLayout() {
        placed = false;
        scale = 1f;
        shiftX = 0;
        shiftY = 0;
    }
}
