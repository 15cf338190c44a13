/*
 * Intercepts the block pick action. Tool selection is tried first, then taking the item out of a
 * bundle, and vanilla picking runs only when neither applies.
 */
package de.welrovel.client.mousewheelie.client.mixin;

import de.welrovel.client.mousewheelie.client.MWClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** tool pick: picking a block selects the right tool instead, when there is one; a block whose
 * item is only in a bundle is taken out of it. */
@Mixin(Minecraft.class)
public class MinecraftMixin {

    @Inject(method = "pickBlock", at = @At("HEAD"), cancellable = true)
    private void mouseWheelie$pickTool(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // The || short-circuits, so the bundle is not consulted when a tool was picked.
        if (MWClient.pickTool(mc) || MWClient.pickFromBundle(mc)) {
            ci.cancel();
        }
    }
}
