/*
 * Exposes the game mode's private ensureHasSentCarriedItem method so other code can trigger it
 * directly.
 */
package de.welrovel.client.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiPlayerGameMode.class)
public interface MultiPlayerGameModeAccessor {
    @Invoker("ensureHasSentCarriedItem")
    void welrovel$sendCarriedItem();
}
