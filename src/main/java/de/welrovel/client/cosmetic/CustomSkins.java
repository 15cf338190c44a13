/*
 * Turns skin PNGs into 64x64 images and decides which skin to draw for each player. The skin
 * screen takes files from list, prepare normalizes a 64x64 or 64x32 picture, and upload hands the
 * bytes to the shared hash store. setOwn keeps the chosen hash and arm model in a config file and
 * calls Social.markDirty. Other players' hashes arrive through setRemote. apply swaps in the
 * custom texture and arm model once texture reports it loaded, and keeps the given skin until
 * then.
 */
package de.welrovel.client.cosmetic;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.social.Social;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The player's own skin picture, shared the same way as {@link CustomCapes}:
 * players exchange the SHA-256 of the prepared PNG plus the arm model, and
 * other players download the picture by that hash and cache it under that name.
 */
public final class CustomSkins {

	/**
	 * Static helpers only.
	 */
	private CustomSkins() {}

	/** A worn skin: the hash of its PNG and whether it uses the slim (3 px) arms. */
	public record Choice(String hash, boolean slim) {}

	/** Skins the player collects; the skin screen lists every PNG in it. */
	public static final Path DIR = FabricLoader.getInstance()
			.getGameDir().resolve("crimeclient-skins");

	/**
	 * Downloaded skins are cached here, apart from the player's own collection in DIR.
	 */
	private static final Path CACHE = FabricLoader.getInstance()
			.getGameDir().resolve("crimeclient-cache").resolve("skins");
	/**
	 * One line of text holding the hash, then "slim" or "classic"; own reads it and setOwn writes
	 * it.
	 */
	private static final Path OWN_FILE = FabricLoader.getInstance()
			.getConfigDir().resolve("crimeclient-skin.txt");

	/**
	 * Player UUID to worn skin. Only hashes that pass valid are stored.
	 */
	private static final Map<UUID, Choice> REMOTE = new ConcurrentHashMap<>();
	/** Skin hash to texture, downloaded and uploaded the same way as the capes. */
	private static final CustomCapes.HashStore STORE = new CustomCapes.HashStore("skin", CACHE, "custom_skin/");

	/**
	 * Read and written only inside the synchronized own and setOwn; null means no custom skin.
	 */
	private static Choice own;
	/**
	 * Set on the first own call even when the read fails, so a broken file is read only once.
	 */
	private static boolean ownLoaded;

	/** The PNGs in the skins folder, by name; empty when the folder does not exist. */
	public static List<Path> list() {
		if (!Files.isDirectory(DIR)) return List.of();
		// Files.list holds a directory handle, so the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.list(DIR)) {
			// The extension test ignores case, so skin.PNG counts; directories with such names are
			// dropped by the regular-file filter, and sorted orders them by path, which here means
			// by file name.
			return files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
					.filter(Files::isRegularFile)
					.sorted()
					.toList();
		} catch (IOException e) {
			WelroVelClient.LOGGER.warn("Could not list {}", DIR, e);
			return List.of();
		}
	}

	/**
	 * Checks that the file is a 64x64 or 64x32 skin and returns it as a 64x64 PNG.
	 * A 64x32 skin has no own left arm and leg; they become mirrored copies of the
	 * right ones, as the game does with such skins.
	 */
	public static byte[] prepare(Path source) throws IOException {
		BufferedImage in = ImageIO.read(source.toFile());
		// ImageIO.read returns null for data it cannot decode; that and any size other than 64
		// wide by 64 or 32 high give the same exception.
		if (in == null || in.getWidth() != 64 || (in.getHeight() != 64 && in.getHeight() != 32)) {
			throw new IOException("Kein Skin (64x64 oder 64x32 PNG)");
		}
		BufferedImage out = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		// Copies only the rows the input has, so a 64x32 source fills the upper half and the lower
		// half starts fully transparent.
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < 64; x++) {
				out.setRGB(x, y, in.getRGB(x, y));
			}
		}
		// Example: the right leg laid out at u 0, v 16 is mirrored into the left leg slot at 16,
		// 48, and the right arm at 40, 16 goes to 32, 48.
		if (in.getHeight() == 32) {
			mirrorLimb(out, 0, 16, 16, 48);   // right leg -> left leg
			mirrorLimb(out, 40, 16, 32, 48);  // right arm -> left arm
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bytes);
		return bytes.toByteArray();
	}

	/**
	 * Copies a 4x12x4 limb laid out at (u, v) to (tu, tv), each face mirrored, and the two
	 * sides swapped so the outer side stays outside.
	 */
	private static void mirrorLimb(BufferedImage image, int u, int v, int tu, int tv) {
		// Top and bottom keep their slots in the first 4 rows; the outer and inner faces trade
		// places (offsets 0 and 8), so the mirrored limb's outer face stays outward.
		mirror(image, u + 4, v, 4, 4, tu + 4, tv);            // top
		mirror(image, u + 8, v, 4, 4, tu + 8, tv);            // bottom
		mirror(image, u, v + 4, 4, 12, tu + 8, tv + 4);       // outer side
		mirror(image, u + 4, v + 4, 4, 12, tu + 4, tv + 4);   // front
		mirror(image, u + 8, v + 4, 4, 12, tu, tv + 4);       // inner side
		mirror(image, u + 12, v + 4, 4, 12, tu + 12, tv + 4); // back
	}

	private static void mirror(BufferedImage image, int sx, int sy, int w, int h, int tx, int ty) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Column x of the source lands in column w-1-x of the target, a horizontal flip,
				// while rows keep their order; the limb slots used never overlap, so no pixel is
				// read after being overwritten.
				image.setRGB(tx + w - 1 - x, ty + y, image.getRGB(sx + x, sy + y));
			}
		}
	}

	/**
	 * Guesses slim arms: a slim skin leaves the last two columns of the right arm's back
	 * (x 54..55, y 20..31) empty.
	 */
	public static boolean looksSlim(Path file) {
		try {
			BufferedImage in = ImageIO.read(file.toFile());
			// Only 64x64 files are judged; a 64x32 or unreadable file counts as wide arms.
			if (in == null || in.getWidth() != 64 || in.getHeight() != 64) return false;
			for (int y = 20; y < 32; y++) {
				for (int x = 54; x < 56; x++) {
					// Alpha is the top byte of the ARGB value; a single visible pixel in this 2x12
					// strip means wide arms.
					if ((in.getRGB(x, y) >>> 24) != 0) return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The player's own custom skin, or {@code null} when the Mojang skin is worn. */
	public static synchronized Choice own() {
		if (!ownLoaded) {
			ownLoaded = true;
			try {
				// Trimmed and split on runs of whitespace; a missing file gives no tokens.
				String[] s = Files.exists(OWN_FILE) ? Files.readString(OWN_FILE, StandardCharsets.UTF_8).trim().split("\\s+") : new String[0];
				// The first token must pass CustomCapes.valid or own becomes null; the arms are
				// slim only when the second token is exactly "slim".
				own = s.length > 0 && CustomCapes.valid(s[0]) ? new Choice(s[0], s.length > 1 && s[1].equals("slim")) : null;
			} catch (IOException e) {
				// After a read error own keeps its earlier value and the file is not tried again.
				WelroVelClient.LOGGER.warn("Could not read {}", OWN_FILE, e);
			}
		}
		return own;
	}

	/**
	 * Written as "hash slim" or "hash classic"; null is written as an empty file, which own
	 * treats as no skin.
	 */
	public static synchronized void setOwn(Choice choice) {
		// Memory changes before the write, so a failed write still changes the skin for this
		// session.
		own = choice;
		// Marking it loaded stops a later own call from replacing this choice with the file's
		// content.
		ownLoaded = true;
		try {
			Files.createDirectories(OWN_FILE.getParent());
			Files.writeString(OWN_FILE, choice == null ? "" : choice.hash() + (choice.slim() ? " slim" : " classic"), StandardCharsets.UTF_8);
		} catch (IOException e) {
			WelroVelClient.LOGGER.warn("Could not write {}", OWN_FILE, e);
		}
		Social.markDirty();
	}

	/** A seen player's skin; {@code null} or an invalid hash means the Mojang skin. */
	public static void setRemote(UUID player, String hash, boolean slim) {
		// Keeps the rule that REMOTE holds only hashes that pass CustomCapes.valid; anything else
		// clears the player's entry.
		if (hash == null || !CustomCapes.valid(hash)) {
			REMOTE.remove(player);
		} else {
			REMOTE.put(player, new Choice(hash, slim));
		}
	}

	public static void clearRemote() {
		REMOTE.clear();
	}

	/**
	 * The skin to draw for a player: the custom one with its arm model once its texture is
	 * loaded, else the given skin.
	 */
	public static PlayerSkin apply(UUID player, PlayerSkin skin) {
		Minecraft mc = Minecraft.getInstance();
		// The local player is matched by the session's profile id or by the player entity's UUID;
		// either match reads own instead of REMOTE.
		boolean local = player.equals(mc.getUser().getProfileId())
				|| mc.player != null && mc.player.getUUID().equals(player);
		Choice choice = local ? own() : REMOTE.get(player);
		// texture gives null while loading and after a failure, and both cases return the given
		// skin unchanged.
		Identifier texture = choice == null ? null : texture(choice.hash());
		if (texture == null) return skin;
		// Only the texture and the model type change; cape, elytra and the secure flag come from
		// the given skin.
		return new PlayerSkin(texture, skin.cape(), skin.elytra(),
				choice.slim() ? PlayerModelType.SLIM : PlayerModelType.WIDE, skin.secure());
	}

	/**
	 * The GPU texture for a hash. {@code null} while the picture is loading or
	 * after it failed; the first request starts the download in the background.
	 */
	public static Identifier texture(String hash) {
		return STORE.texture(hash);
	}

	/** Uploads the prepared skin; completes with its hash. */
	public static CompletableFuture<String> upload(byte[] png) {
		return STORE.upload(png);
	}
}
