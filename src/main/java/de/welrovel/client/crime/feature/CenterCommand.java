/*
 * Registers the client commands /centerplayer and /center, which move the player horizontally to
 * the centre of their block column while keeping y. center refuses while the player rides
 * something or when the player's bounding box would collide at the target, and it reports the
 * outcome through the command source.
 */
package de.welrovel.client.crime.feature;

import com.mojang.brigadier.context.CommandContext;

import de.welrovel.client.crime.Lang;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * /centerplayer, /center: setzt den Spieler exakt auf die Mitte seines Blocks (x,z jeweils auf
 * x.5). Horizontal-only: y bleibt unveraendert. Nutzt Fabrics Client-Command-API.
 */
public final class CenterCommand {

    private CenterCommand() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Both literals run the same handler with no arguments.
            dispatcher.register(ClientCommands.literal("centerplayer").executes(CenterCommand::center));
            dispatcher.register(ClientCommands.literal("center").executes(CenterCommand::center));
        });
    }

    private static int center(CommandContext<FabricClientCommandSource> context) {
        LocalPlayer player = context.getSource().getPlayer();
        // Brigadier treats a return of 0 as failure and 1 as success.
        if (player.isPassenger()) {
            context.getSource().sendError(Component.literal(Lang.tr("Steig zuerst ab.")));
            return 0;
        }
        // Floor, then add 0.5: x = -3.2 gives -4 + 0.5 = -3.5, and x = 10.9 gives 10.5.
        double x = Math.floor(player.getX()) + 0.5;
        double z = Math.floor(player.getZ()) + 0.5;
        // Ziel-Kollision prüfen: nah an einer Wand stünde der Spieler in der Blockmitte sonst darin
        Vec3 move = new Vec3(x - player.getX(), 0, z - player.getZ());
        // Tests the current box shifted only by the horizontal offset, so the player's height
        // stays as it was.
        if (!player.level().noCollision(player, player.getBoundingBox().move(move))) {
            context.getSource().sendError(Component.literal(Lang.tr("In der Blockmitte ist kein Platz.")));
            return 0;
        }
        player.setPos(x, player.getY(), z);
        // horizontale Restbewegung kappen
        player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
        // Locale.ROOT keeps the decimal point a dot in every locale, for example "-3.5 10.5".
        context.getSource().sendFeedback(Component.literal(Lang.tr("Auf die Blockmitte gesetzt") + ": "
                + String.format(Locale.ROOT, "%.1f %.1f", x, z)).withStyle(ChatFormatting.GRAY));
        return 1;
    }
}
