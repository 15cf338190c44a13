package de.welrovel.client.crime.social;

import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.module.Modules;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The rank badge shown before a nametag: a DEV glyph for developers, a VIP glyph for VIPs and a
 * member glyph for the local player and other client users. Glyphs come from the
 * {@code welrovel:ranks} font.
 */
public final class RankIcons {

	public static final FontDescription FONT =
			new FontDescription.Resource(Identifier.fromNamespaceAndPath("welrovel", "ranks"));

	public static final char MEMBER = '\uE100';
	public static final char VIP = '\uE101';
	public static final char DEV = '\uE102';

	private RankIcons() {
	}

	/** The badge glyph for a player, {@code 0} for no badge. */
	public static char glyph(UUID player) {
		Minecraft mc = Minecraft.getInstance();
		boolean self = mc.player != null && mc.player.getUUID().equals(player);
		// The setting being absent or a null player both mean no badge. An own player is still
		// matched on UUID equality alone.
		if (player == null || Modules.nametagRankIcon == null) return 0;
		// Badges on other players' tags follow the othersNametags module. The own tag ignores it.
		if (!self && !Modules.othersNametags.enabled()) return 0;
		if (!Modules.nametagRankIcon.get()) return 0;

		String rank = Store.rankOf(player);
		// Dev and VIP badges appear even for players not seen as client users.
		if (rank.equals("dev")) return DEV;
		if (rank.equals("vip")) return VIP;
		// The member glyph is only for the local player and detected client users.
		return self || Social.usesClient(player) ? MEMBER : 0;
	}

	/** The glyph as a white component in the rank font. */
	public static Component icon(char glyph) {
		return Component.literal(String.valueOf(glyph))
				.withStyle(Style.EMPTY.withFont(FONT).withColor(0xFFFFFF));
	}

	/** The name with a leading badge glyph and a space, or the name unchanged when no badge applies. */
	public static Component prefix(@Nullable UUID player, Component name) {
		char glyph = glyph(player);
		// The glyph 0 means no badge, and the given component is returned as is.
		if (glyph == 0) return name;
		return Component.empty().append(icon(glyph)).append(Component.literal(" ")).append(name);
	}
}
