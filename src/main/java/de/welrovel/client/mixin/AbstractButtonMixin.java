/*
 * Replaces the vanilla button background with a themed one while MenuStyle.widgets() is on, easing
 * a per-button hover value toward 1 when hovered or focused and active, toward 0 otherwise.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Themes every vanilla button with a shared hover animation.
 */
@Mixin(AbstractButton.class)
public abstract class AbstractButtonMixin extends AbstractWidget.WithInactiveMessage {

    @Unique private float hover;
    /**
     * Zero means the button has not been drawn yet.
     */
    @Unique private long lastNanos;

    private AbstractButtonMixin(int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
    }

    @Inject(method = "extractDefaultSprite", at = @At("HEAD"), cancellable = true)
    private void extractButton(GuiGraphicsExtractor g, CallbackInfo ci) {
        if (!MenuStyle.widgets()) return;
        long now = System.nanoTime();
        // The first frame gets dt 0, and the cap stops a long pause, such as a 2-second gap, from
        // moving hover more than a 0.1-second step.
        float dt = lastNanos == 0L ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        hover = Theme.approach(hover, (isHoveredOrFocused() && active) ? 1f : 0f, 14f, dt);
        MenuStyle.button(g, getX(), getY(), getWidth(), getHeight(), active, hover, alpha);
        // Cancelling skips the vanilla sprite so only the themed button is drawn.
        ci.cancel();
    }
}
