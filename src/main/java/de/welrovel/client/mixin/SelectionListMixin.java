/*
 * Replaces the selection outline of AbstractSelectionList rows with a rounded card that glides
 * toward the current row. The head injection into extractSelection keeps the card's rectangle in
 * mixin fields and steps it toward the entry at most once per frame. It then draws the fill and
 * accented frame and cancels the vanilla outline; with styled widgets off, vanilla draws as usual.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.layouts.LayoutElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rounded-card highlight behind selected/hovered list rows of menus that
 *  extend AbstractSelectionList. */
@Mixin(AbstractSelectionList.class)
public class SelectionListMixin {

    /**
     * Card rectangle kept between frames, with y stored in scrolled-content coordinates so
     * scrolling moves the card at once instead of making it lag.
     */
    @Unique private float welrovel$x, welrovel$y, welrovel$w, welrovel$h;
    /** Last frame the highlight glided; stale entries snap instead of
     *  flying in from wherever they were last parked. */
    @Unique private long welrovel$frame = -2;

    @Inject(method = "extractSelection", at = @At("HEAD"), cancellable = true)
    private void welrovel$selection(GuiGraphicsExtractor g, @Coerce LayoutElement entry,
                                          int outlineColor, CallbackInfo ci) {
        if (!MenuStyle.widgets()) return;

        float scroll = (float) ((AbstractScrollArea) (Object) this).scrollAmount();
        int x = entry.getX(), y = entry.getY(), w = entry.getWidth(), h = entry.getHeight();
        float ty = y + scroll; // chase the row's scrolled-content position
        long frame = Anim.frameCount();
        // With frame count 10: a stored 8 snaps, a stored 9 glides one step, and a stored 10 means
        // this frame already stepped, so a second call draws without moving again.
        if (welrovel$frame < frame - 1) {
            welrovel$x = x; welrovel$y = ty; welrovel$w = w; welrovel$h = h;
        } else if (welrovel$frame != frame) {
            welrovel$x = Anim.approach(welrovel$x, x, 22f);
            welrovel$y = Anim.approach(welrovel$y, ty, 22f);
            welrovel$w = Anim.approach(welrovel$w, w, 22f);
            welrovel$h = Anim.approach(welrovel$h, h, 22f);
        }
        welrovel$frame = frame;
        int fx = Math.round(welrovel$x);
        // Row at y 50 with scroll 30 gives ty 80 and draws back at 80 - 30 = 50.
        int fy = Math.round(welrovel$y - scroll);
        int fw = Math.round(welrovel$w), fh = Math.round(welrovel$h);
        Theme.round(g, fx, fy, fw, fh, 0xB0141217);
        // full accent-gradient frame while focused/hovered; dim outline otherwise
        boolean bright = (outlineColor & 0xFFFFFF) == 0xFFFFFF;
        Theme.frame(g, fx, fy, fw, fh, Theme.accentAt(fx + fy, bright ? 255 : 0x90));
        ci.cancel();
    }
}
