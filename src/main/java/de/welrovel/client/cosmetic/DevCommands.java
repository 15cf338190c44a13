/*
 * Registers client-side /vip and /shards commands. Each handler first checks the local account's
 * rank through dev(), then passes the request to Store with a callback that reports the result
 * through say(). Both commands share a player-name argument that suggests names from the current
 * connection's online list. The commands exist only after register() has been called.
 */
package de.welrovel.client.cosmetic;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import de.welrovel.client.crime.Lang;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Client commands for accounts with the "dev" rank.
 *
 * <p>{@code /vip add|remove <name>} grants/revokes the VIP rank.
 * {@code /shards give <name> <amount>} gifts Shards to a player.
 */
public final class DevCommands {

	/**
	 * With no server connection, the builder completes with no suggestions.
	 */
	private static final SuggestionProvider<FabricClientCommandSource> PLAYERS = (c, b) -> {
		ClientPacketListener net = Minecraft.getInstance().getConnection();
		if (net != null) {
			for (PlayerInfo info : net.getOnlinePlayers()) b.suggest(info.getProfile().name());
		}
		return b.buildFuture();
	};

	private DevCommands() {}

	public static void register() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
			// Remove sends an empty rank string, and rank() uses that empty string to choose the
			// "no longer VIP" message.
			dispatcher.register(ClientCommands.literal("vip")
				.then(ClientCommands.literal("add").then(name().executes(c ->
					rank(StringArgumentType.getString(c, "name"), "vip"))))
				.then(ClientCommands.literal("remove").then(name().executes(c ->
					rank(StringArgumentType.getString(c, "name"), "")))));
			dispatcher.register(ClientCommands.literal("shards")
				.then(ClientCommands.literal("give").then(name()
					.then(ClientCommands.argument("amount", IntegerArgumentType.integer(1, 100_000))
						.executes(c -> {
							String who = StringArgumentType.getString(c, "name");
							int amount = IntegerArgumentType.getInteger(c, "amount");
							// Returning 0 tells Brigadier the command failed, and Store is never
							// called.
							if (!dev()) return 0;
							// A null err means success, which shows the amount and name in green;
							// otherwise the translated error shows in gray.
							Store.gift(who, amount, err -> say(err == null
								? Lang.tr("%s Shards an %s verschenkt", amount, who)
								: Lang.tr(err), err == null));
							return 1;
						})))));
		});
	}

	private static RequiredArgumentBuilder<FabricClientCommandSource, String> name() {
		// word() accepts a single token with no spaces.
		return ClientCommands.argument("name", StringArgumentType.word()).suggests(PLAYERS);
	}

	private static int rank(String who, String rank) {
		if (!dev()) return 0;
		Store.setRank(who, rank, err -> say(err != null ? Lang.tr(err)
			: Lang.tr(rank.isEmpty() ? "%s ist kein VIP mehr" : "%s ist jetzt VIP", who), err == null));
		return 1;
	}

	private static boolean dev() {
		if ("dev".equals(Store.rank())) return true;
		// A null account gets the login hint; any other non-dev rank gets the devs-only message.
		say(Lang.tr(Store.account() == null ? "Nur mit Minecraft-Konto" : "Nur für Devs"), false);
		return false;
	}

	private static void say(String text, boolean ok) {
		Minecraft mc = Minecraft.getInstance();
		// Messages are dropped when there is no local player, for example before joining a world.
		if (mc.player != null) {
			mc.player.sendSystemMessage(Component.literal("[CrimeClient] ").withStyle(ChatFormatting.RED)
				.append(Component.literal(text).withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
		}
	}
}
