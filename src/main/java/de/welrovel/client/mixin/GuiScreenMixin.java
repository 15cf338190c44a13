package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import de.welrovel.client.crime.gui.CrimeTitleScreen;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Screen transitions: records the screen being left and the one entered, ticks the animations
 *  and draws the transition ghost. Also swaps the title screen for our own */
@Mixin(Gui.class)
public class GuiScreenMixin {

    /**
     * A null level means no world is loaded.
     */
    @Shadow @Final private Minecraft minecraft;
    @Shadow private boolean clientLevelTeardownInProgress;
    @Shadow private Screen screen;

    /** A null screen outside a world means the title screen; every screen goes through the replacement */
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen welrovel$crimeTitle(Screen screen) {
        // During world teardown a null screen passes through as null instead of becoming the title
        // screen.
        if (screen == null && minecraft.level == null && !clientLevelTeardownInProgress) {
            screen = new TitleScreen();
        }
        // The substituted title screen goes through the replacement as well, so it can be swapped
        // too.
        return CrimeTitleScreen.replace(screen);
    }

    /** Remembers the screen being left */
    @Inject(method = "setScreen", at = @At("HEAD"))
    private void welrovel$leaving(Screen next, CallbackInfo ci, @Share("from") LocalRef<Screen> from) {
        // At HEAD the field still holds the old screen. @Share hands it to the TAIL hook of the
        // same call.
        from.set(screen);
    }

    @Inject(method = "setScreen", at = @At("TAIL"))
    private void welrovel$entered(Screen next, CallbackInfo ci, @Share("from") LocalRef<Screen> from) {
        // At TAIL the field holds the screen actually set, which may be the replacement rather
        // than next.
        ScreenMotion.switched(from.get(), screen);
    }

    /** Advances the animations once per frame */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void welrovel$frame(DeltaTracker deltaTracker, boolean shouldRenderLevel,
                                      boolean resourcesLoaded, CallbackInfo ci) {
        // At HEAD, so the animations advance before anything in this frame reads them.
        Anim.frame();
    }

    /** Draws the transition ghost right before the toasts */
    @Inject(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/toasts/ToastManager;"
                   + "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V"))
    private void welrovel$ghost(DeltaTracker deltaTracker, boolean shouldRenderLevel,
                                      boolean resourcesLoaded, CallbackInfo ci,
                                      @Local GuiGraphicsExtractor graphics) {
        // Injected before the toast call, so toasts stay drawn above the ghost.
        ScreenMotion.drawGhost(graphics, deltaTracker.getGameTimeDeltaTicks());
    }

}
