package de.welrovel.client.mixin;

import de.welrovel.client.crime.gui.MenuStyle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** styles vanilla container menus by replacing their extractTransparentBackground dim.
 * container screens only. */
@Mixin(Screen.class)
public class MenuScreensMixin {

    @Inject(method = "extractTransparentBackground", at = @At("HEAD"), cancellable = true)
    private void welrovel$containerBackground(GuiGraphicsExtractor g, CallbackInfo ci) {
        Screen self = (Screen) (Object) this;
        // Non-container screens, or the style turned off, fall through to the vanilla dim.
        if (self instanceof AbstractContainerScreen && MenuStyle.inventories()) {
            MenuStyle.containerBackground(g, self.width, self.height);
            // Cancelling skips the vanilla dim so it is not drawn under the styled background.
            ci.cancel();
        }
    }
}
