/*
 * Registers the client-side commands "waypoint" and "wp" with identical trees once Fabric's client
 * command registration event fires. The three create paths (look, here and explicit coordinates)
 * each work out a BlockPos and check the waypoints module through ready. Each then passes that
 * position and the optional name to Waypoints.create and reports the stored waypoint through
 * feedback. The remove and list commands work on the client's Waypoints.here list and skip the
 * module check. Results follow the Brigadier convention: 0 when nothing happened, otherwise 1 or a
 * count.
 */
package de.welrovel.client.crime.feature;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * {@code /waypoint} (alias {@code /wp}) — set waypoints from the client:
 *
 * <ul>
 *   <li>{@code look create [name]} / {@code here create [name]} — above the block
 *       you point at (up to {@value #REACH} blocks) or under your feet;</li>
 *   <li>{@code create <x> <y> <z> [name]} — exact coordinates;</li>
 *   <li>{@code list / remove <name>}.</li>
 * </ul>
 *
 * <p>Creating a waypoint requires the waypoints module.
 */
public final class WaypointCommand {

    /** How far {@code look} picks, in blocks. */
    private static final double REACH = 512.0;

    private WaypointCommand() {}

    /**
     * Only subscribes to the event; the trees are built inside the callback, once per root, so
     * "wp" is a full copy rather than a redirect to "waypoint".
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ctx) -> {
            register(dispatcher, "waypoint");
            register(dispatcher, "wp");
        });
    }

    private static void register(CommandDispatcher<FabricClientCommandSource> dispatcher,
            String root) {
        // The name argument is greedy, so it takes the rest of the input, spaces included, and
        // must stay the last node; leaving it out passes a null name to Waypoints.create.
        var look = ClientCommands.literal("look")
                .then(ClientCommands.literal("create")
                        .executes(c -> look(c, null))
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .executes(c -> look(c, StringArgumentType.getString(c, "name")))));

        var here = ClientCommands.literal("here")
                .then(ClientCommands.literal("create")
                        .executes(c -> here(c, null))
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .executes(c -> here(c, StringArgumentType.getString(c, "name")))));

        // The plain integer arguments have no bounds, so any int is accepted for x, y and z.
        var coords = ClientCommands.argument("x", IntegerArgumentType.integer())
                .then(ClientCommands.argument("y", IntegerArgumentType.integer())
                        .then(ClientCommands.argument("z", IntegerArgumentType.integer())
                                .executes(c -> coords(c, null))
                                .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                        .executes(c -> coords(c, StringArgumentType.getString(c, "name"))))));

        // Each way of choosing the position has its own create subcommand.
        dispatcher.register(ClientCommands.literal(root)
                .then(look)
                .then(here)
                .then(ClientCommands.literal("create").then(coords))
                .then(ClientCommands.literal("remove")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .suggests((c, b) -> {
                                    // Suggestions are rebuilt from the current waypoint list on
                                    // every request, so they follow additions and removals at
                                    // once.
                                    for (var w : Waypoints.here(Minecraft.getInstance())) {
                                        b.suggest(w.name());
                                    }
                                    return b.buildFuture();
                                })
                                .executes(WaypointCommand::remove)))
                .then(ClientCommands.literal("list")
                        .executes(WaypointCommand::list)));
    }

    /**
     * Gate used only by the three create paths; on a disabled module it sends the error itself,
     * and callers just return 0.
     */
    private static boolean ready(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c) {
        if (!Modules.waypoints.enabled()) {
            c.getSource().sendError(Component.literal(Lang.tr("Das Modul „Wegpunkte“ ist aus.")));
            return false;
        }
        return true;
    }

    private static int look(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c,
            String name) {
        if (!ready(c)) return 0;
        Minecraft mc = c.getSource().getClient();
        HitResult hit = mc.getCameraEntity().pick(REACH, 1f, false);
        // A miss still yields a result object, so the type check is needed besides the instanceof
        // pattern. Example: a hit block at (10, 64, -3) gives a waypoint at (10, 65, -3).
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            // Set the waypoint on the block above the one hit.
            BlockPos p = block.getBlockPos().above();
            feedback(c, Waypoints.create(mc, p, name), p);
            return 1;
        }
        // REACH is cast to int so the message reads 512 rather than 512.0.
        c.getSource().sendError(Component.literal(Lang.tr("Du schaust auf keinen Block (höchstens %s Blöcke, nur geladene Chunks).", (int) REACH)));
        return 0;
    }

    private static int here(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c,
            String name) {
        if (!ready(c)) return 0;
        Minecraft mc = c.getSource().getClient();
        // Uses the block the player's position falls in, so no raycast is involved and this path
        // always succeeds once the module is on.
        BlockPos p = mc.player.blockPosition();
        feedback(c, Waypoints.create(mc, p, name), p);
        return 1;
    }

    private static int coords(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c,
            String name) {
        // The module check runs before the arguments are read, so a disabled module reports its
        // error without touching the coordinates.
        if (!ready(c)) return 0;
        BlockPos p = new BlockPos(
                IntegerArgumentType.getInteger(c, "x"),
                IntegerArgumentType.getInteger(c, "y"),
                IntegerArgumentType.getInteger(c, "z"));
        feedback(c, Waypoints.create(c.getSource().getClient(), p, name), p);
        return 1;
    }

    private static void feedback(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c,
            Waypoints.Waypoint w, BlockPos p) {
        // Straight-line block distance, rounded to whole blocks. Example: player block (0, 64, 0)
        // and waypoint (3, 68, 0) give distSqr 25, so 5 m.
        int dist = (int) Math.round(Math.sqrt(
                c.getSource().getPlayer().blockPosition().distSqr(p)));
        // The color is masked with 0xFFFFFF to drop the alpha byte, leaving only RGB for the chat
        // text.
        c.getSource().sendFeedback(Component.literal(Lang.tr("Wegpunkt gesetzt") + ": ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(w.name()).withColor(w.color() & 0xFFFFFF))
                .append(Component.literal("  " + p.getX() + " " + p.getY() + " " + p.getZ()
                        + "  (" + dist + " m)").withStyle(ChatFormatting.GRAY)));
    }

    private static int remove(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c) {
        String name = StringArgumentType.getString(c, "name");
        // n is how many waypoints Waypoints.remove took out for that exact name; it becomes the
        // command result, and 0 turns into an error message.
        int n = Waypoints.remove(c.getSource().getClient(), name);
        if (n == 0) {
            c.getSource().sendError(Component.literal(Lang.tr("Kein Wegpunkt namens „%s“ hier.", name)));
            return 0;
        }
        c.getSource().sendFeedback(Component.literal(Lang.tr("Wegpunkt entfernt") + ": " + name)
                .withStyle(ChatFormatting.GRAY));
        return n;
    }

    private static int list(com.mojang.brigadier.context.CommandContext<FabricClientCommandSource> c) {
        // Reads the same list that the remove suggestions use, so the names shown here are the
        // ones remove can complete.
        java.util.List<Waypoints.Waypoint> list = Waypoints.here(c.getSource().getClient());
        if (list.isEmpty()) {
            c.getSource().sendFeedback(Component.literal(Lang.tr("Keine Wegpunkte in dieser Dimension."))
                    .withStyle(ChatFormatting.GRAY));
            return 0;
        }
        for (Waypoints.Waypoint w : list) {
            c.getSource().sendFeedback(Component.literal("• ").withColor(w.color() & 0xFFFFFF)
                    .append(Component.literal(w.name() + "  ").withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(w.x() + " " + w.y() + " " + w.z())
                            .withStyle(ChatFormatting.GRAY)));
        }
        // The result is the number of waypoints printed; an empty list returns 0 after its notice.
        return list.size();
    }
}
