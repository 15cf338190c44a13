/*
 * Changes how chat messages are stored and drawn. When a message is added, its component passes
 * through a fixed chain before vanilla stores it, and the pending GIF state is cleared afterwards.
 * When lines are built, GIF rows are appended after each message's lines. While drawing, each text
 * line may be restyled for live names, and GIF rows are drawn last over the visible lines. The
 * shadowed messages, lines and scroll fields hand the helpers the same lists and offset that
 * vanilla draws from.
 */
package de.welrovel.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import de.welrovel.client.crime.feature.ChatGifs;
import de.welrovel.client.crime.feature.ChatLines;
import de.welrovel.client.crime.feature.ChatMentions;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NameStyler;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** mentions, live names, GIF links, compact repeats and the time on each chat message; GIF rows and live names as lines are drawn. */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    @Shadow @Final private List<GuiMessage> messages;
    @Shadow @Final private List<GuiMessage.Line> lines;
    @Shadow private int scroll;

    @Shadow public abstract double scale();
    @Shadow public abstract int width();
    @Shadow public abstract int linesPerPage();

    /** the message as it is stored: highlighted, styled names, link hidden, repeats counted, time first. */
    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;"
            + "Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;)V", at = @At("HEAD"), argsOnly = true)
    private Component welrovel$message(Component message, @Local(argsOnly = true) GuiMessageSource source) {
        // Each step works on the previous step's result. compact receives the stored messages and
        // lines, and time runs last, so the timestamp is added to the already compacted message.
        message = ChatMentions.apply(message, source);
        message = NameStyler.chat(message);
        message = ChatGifs.hideLink(message);
        message = ChatLines.compact(message, messages, lines);
        return ChatLines.time(message);
    }

    /** a pending GIF link never carries over to a later message. */
    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;"
            + "Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;)V", at = @At("RETURN"))
    private void welrovel$messageDone(Component message, GuiMessageSource source, CallbackInfo ci) {
        // This runs at RETURN, after vanilla has stored the message and built its lines, so the
        // addLines hook below has already seen the pending link.
        ChatGifs.messageDone();
    }

    /** the GIF rows below a message's lines, when it is added and when the lines are rebuilt. */
    @Inject(method = "addLines", at = @At("TAIL"))
    private void welrovel$gifRows(GuiMessage message, CallbackInfo ci) {
        // Gets the shared lines list that the GIF rows are added to, along with the current lines
        // per page.
        ChatGifs.addSlots(message, lines, linesPerPage());
    }

    /** marked names recolour live while the module is on. */
    @ModifyArg(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;"
                   + "Lnet/minecraft/util/FormattedCharSequence;III)V"), index = 1)
    private FormattedCharSequence welrovel$liveNames(FormattedCharSequence line) {
        // Index 1 is the FormattedCharSequence argument of each text call in the chat draw. With
        // the module off or still null, the line passes through unchanged.
        return Modules.chatLiveNames != null && Modules.chatLiveNames.enabled() ? NameStyler.live(line) : line;
    }

    /** the GIF rows over the visible lines. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void welrovel$gifs(GuiGraphicsExtractor graphics, int ticks, boolean focused, CallbackInfo ci) {
        // Running at TAIL draws the GIF rows over the chat text, using the same scroll, scale and
        // width as vanilla.
        ChatGifs.draw(graphics, lines, scroll, linesPerPage(), scale(), width(), ticks, focused);
    }
}
