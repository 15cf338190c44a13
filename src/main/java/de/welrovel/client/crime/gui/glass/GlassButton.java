/*
 * A translucent button that runs its action on press and draws itself each frame through
 * GlassStyle, optionally fading and sliding in. Each frame, extractContents asks Anim for the
 * entry progress and, while it is under 1, wraps drawing in a pushed alpha and a downward offset.
 * drawButton then eases a hover value from the time since the previous frame and picks fill,
 * border and label color from hover, the polled selected supplier and the active flag. The fluent
 * setters return the button itself so they can be chained after construction.
 */
package de.welrovel.client.crime.gui.glass;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * A glass button with {@link Theme} motion: the hover fill and border ease
 * in, selection is steady. The label is dimmed when idle, white on
 * hover/selected and faint when inactive. Accepts a
 * {@linkplain GlassStyle#ICONS glyph} (drawn before the label); {@link #dock}
 * stacks the glyph on top of the label instead.
 */
public class GlassButton extends AbstractButton {

    private final String label;
    private final Runnable action;
    private final int icon;
    private final boolean dock;
    /**
     * Defaults to never selected, so a button that never calls selected() still has a supplier to
     * poll.
     */
    private BooleanSupplier selected = () -> false;
    private boolean plain;
    private float hover;
    /**
     * Zero means no frame drawn yet; drawButton then uses a time step of 0 so hover does not jump
     * on the first frame.
     */
    private long lastNanos;
    private long appearSince = Long.MIN_VALUE;
    private float appearDelay;

    public GlassButton(final int x, final int y, final int w, final int h,
                       final String label, final int icon, final Runnable action) {
        this(x, y, w, h, label, icon, false, action);
    }

    public GlassButton(final int x, final int y, final int w, final int h,
                       final String label, final int icon, final boolean dock, final Runnable action) {
        super(x, y, w, h, Component.literal(label));
        this.label = label;
        this.icon = icon;
        this.dock = dock;
        this.action = action;
    }

    /** Marks the button as a toggled-on mode. Polled per frame. */
    public GlassButton selected(final BooleanSupplier selected) {
        this.selected = selected;
        return this;
    }

    /** Renders borderless (a faint fill shows on hover). */
    public GlassButton plain() {
        this.plain = true;
        return this;
    }

    @Override
    public void onPress(final InputWithModifiers input) {
        this.action.run();
    }

    /** Fades and slides the button in, starting {@code delayMs} after {@code since}. */
    public GlassButton appear(final long since, final float delayMs) {
        this.appearSince = since;
        this.appearDelay = delayMs;
        return this;
    }

    @Override
    protected void extractContents(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        final float in = Anim.appear(this.appearSince, this.appearDelay, 260f);
        // At no progress nothing is drawn; at full progress the button draws directly, without
        // touching alpha or the pose.
        if (in <= 0f) return;
        if (in >= 1f) {
            this.drawButton(g);
            return;
        }
        // The previous alpha is kept and restored in the finally block, together with the pose, so
        // a failure while drawing cannot leave both changed. The offset shrinks with progress: at
        // 0.5 the button sits 3 pixels lower.
        final float old = Anim.pushAlpha(in);
        g.pose().pushMatrix();
        g.pose().translate(0, (1f - in) * 6f);
        try {
            this.drawButton(g);
        } finally {
            g.pose().popMatrix();
            Anim.restoreAlpha(old);
        }
    }

    private void drawButton(final GuiGraphicsExtractor g) {
        final long now = System.nanoTime();
        // The step is capped at 0.1 s, so after a 2 s gap between frames hover moves as if only
        // 0.1 s passed.
        final float dt = this.lastNanos == 0 ? 0f : Math.min(0.1f, (now - this.lastNanos) / 1e9f);
        this.lastNanos = now;
        // Hover eases toward 1 only when the button is hovered or focused and active, otherwise
        // back toward 0.
        this.hover = Theme.approach(this.hover, this.isHoveredOrFocused() && this.active ? 1f : 0f, 12f, dt);
        final int x = this.getX(), y = this.getY(), w = this.getWidth(), h = this.getHeight();
        final boolean sel = this.selected.getAsBoolean();
        // Only a plain button that is not selected and not noticeably hovered draws no background.
        if (!this.plain || sel || this.hover > 0.01f) {
            if (this.plain && !sel) {
                // Plain buttons: a faint fill only, faded in with hover.
                GlassStyle.rounded(g, x, y, w, h, Math.min(6, h / 3),
                        GlassStyle.alpha(0x40FFFFFF, this.hover * 0.5f));
            } else {
                GlassStyle.button(g, x, y, w, h, this.hover, sel, this.active);
            }
        }
        final String text = Lang.tr(this.label);
        // The message is reset only when the translation changed, keeping narration in the current
        // language.
        if (!text.equals(this.getMessage().getString())) this.setMessage(Component.literal(text));
        final Font font = GlassStyle.font();
        final int color = !this.active ? GlassStyle.TEXT_FAINT
                : sel || this.hover > 0.5f ? 0xFFFFFFFF
                : GlassStyle.mix(GlassStyle.TEXT_DIM, GlassStyle.TEXT, 0.6f);
        final int tw = font.width(text);
        if (this.icon >= 0 && this.dock) {
            // Docked layout: the glyph is at most 16 pixels and leaves 18 for margins and label;
            // at height 30 it is 12.
            final int size = Math.min(16, h - 18);
            GlassStyle.icon(g, this.icon, x + (w - size) / 2, y + 5, size, color);
            g.text(font, text, x + (w - tw) / 2, y + h - 12, color, false);
        } else if (this.icon >= 0) {
            final int size = 10;
            // Glyph, 5-pixel gap and label are centered as one group: width 100 with a 40-pixel
            // label gives 55 total and starts 22 pixels in.
            final int total = size + 5 + tw;
            final int sx = x + (w - total) / 2;
            GlassStyle.icon(g, this.icon, sx, y + (h - size) / 2, size, color);
            g.text(font, text, sx + size + 5, y + (h - 8) / 2, color, false);
        } else {
            g.text(font, text, x + (w - tw) / 2, y + (h - 8) / 2, color, false);
        }
    }

    @Override
    protected void updateWidgetNarration(final NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
