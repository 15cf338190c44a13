/*
 * Registers a client-side update command that hands the search to UpdateCheck.checkNow and prints
 * each line it reports as a chat system message with a red prefix and gray text.
 */
package de.welrovel.client.update;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The /update client command: run a manual update search on demand, reported in chat.
 */
public final class UpdateCommand {
    private UpdateCommand() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) ->
                dispatcher.register(ClientCommands.literal("update")
                        .executes(c -> {
                            // checkNow does its network work on its own thread, so the command
                            // returns 1 at once and the later results arrive through say.
                            UpdateCheck.checkNow(UpdateCommand::say);
                            return 1;
                        })));
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        // Lines reported while no player exists are dropped.
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("[CrimeClient] ").withStyle(ChatFormatting.RED)
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY)));
        }
    }
}
