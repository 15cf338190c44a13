/*
 * Mixin accessor exposing ToastManager's private visibleToasts list as an unbounded wildcard list,
 * so callers can count or inspect toasts on screen.
 */
package de.welrovel.client.mixin;

import java.util.List;

import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read-only access to the vanilla toast stack. */
@Mixin(ToastManager.class)
public interface ToastManagerAccessor {
    @Accessor("visibleToasts")
    List<?> welrovel$visibleToasts();
}
