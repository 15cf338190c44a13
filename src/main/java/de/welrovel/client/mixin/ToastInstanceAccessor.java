/*
 * A mixin accessor interface: once a toast stack entry is cast to it, client code can read three
 * of the entry's private fields through the welrovel$-prefixed getters.
 */
package de.welrovel.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to one entry of the vanilla toast stack. The entry class is nested in ToastManager, so it is
 * named by its binary name.
 */
@Mixin(targets = "net.minecraft.client.gui.components.toasts.ToastManager$ToastInstance")
public interface ToastInstanceAccessor {
    /**
     * Reads the entry's finished flag as it stands. Accessor getters never change the field.
     */
    @Accessor("finished")
    boolean welrovel$finished();

    /** The first 32 px slot the toast takes. */
    @Accessor("firstSlot")
    int welrovel$firstSlot();

    /** How many slots it takes. */
    @Accessor("slots")
    int welrovel$slots();
}
