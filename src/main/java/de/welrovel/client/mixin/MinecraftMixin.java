/*
 * Brackets the client's keybind handling with SwapHelper.before and SwapHelper.after, passing them
 * the Minecraft instance. It also reports each start of an attack or item use to
 * ClientStats.click, with true for attack and false for use.
 */
package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.ClientStats;
import de.welrovel.client.crime.feature.SwapHelper;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** the swap helper around the key handling, and the CPS count of attack and use presses. */
@Mixin(Minecraft.class)
public class MinecraftMixin {

    /** before the keys are handled, so this tick's attack uses the swapped slot. */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void welrovel$swapBefore(CallbackInfo ci) {
        SwapHelper.before((Minecraft) (Object) this);
    }

    /**
     * TAIL runs after every key of the tick was handled, so after() comes once the attack or use
     * that before() prepared for has happened.
     */
    @Inject(method = "handleKeybinds", at = @At("TAIL"))
    private void welrovel$swapAfter(CallbackInfo ci) {
        SwapHelper.after((Minecraft) (Object) this);
    }

    /**
     * Injected at the head, so the call runs even when vanilla's method then returns early and
     * nothing is attacked.
     */
    @Inject(method = "startAttack", at = @At("HEAD"))
    private void welrovel$leftClick(CallbackInfo ci) {
        ClientStats.click(true);
    }

    @Inject(method = "startUseItem", at = @At("HEAD"))
    private void welrovel$rightClick(CallbackInfo ci) {
        ClientStats.click(false);
    }
}
