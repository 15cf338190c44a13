/*
 * Feeds the watch party's audio clock from the sound channel. After a stream is attached, a
 * VideoSound.Clock stream learns the channel's source id. After processed buffers are unqueued,
 * the clock receives unqueueProcessed's return value. Other streams are ignored.
 */
package de.welrovel.client.mixin;

import com.mojang.blaze3d.audio.Channel;

import de.welrovel.client.crime.watch.VideoSound;

import net.minecraft.client.sounds.AudioStream;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** the watch party's sound clock: the source a video stream plays on, and each finished buffer. */
@Mixin(Channel.class)
public class ChannelMixin {

    @Shadow @Final private int source;
    @Shadow private AudioStream stream;

    @Inject(method = "attachStream", at = @At("TAIL"))
    private void welrovel$attached(AudioStream stream, CallbackInfo ci) {
        // This runs at TAIL, once the channel holds the new stream.
        if (stream instanceof VideoSound.Clock clock) clock.attached(source);
    }

    @Inject(method = "unqueueProcessed", at = @At("RETURN"))
    private void welrovel$played(CallbackInfoReturnable<Integer> cir) {
        // The value returned by unqueueProcessed is passed through unchanged.
        if (stream instanceof VideoSound.Clock clock) clock.played(cir.getReturnValue());
    }
}
