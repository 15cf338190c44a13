/*
 * Mixin accessor that lets other code read a container screen's hidden leftPos, topPos and
 * imageWidth fields by casting the screen to this interface.
 */
package de.welrovel.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to a container window's position and width on the screen. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int welrovel$leftPos();

    @Accessor("topPos")
    int welrovel$topPos();

    @Accessor("imageWidth")
    int welrovel$imageWidth();
}
