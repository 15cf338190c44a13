package de.welrovel.client.cosmetic;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.social.Social;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * The player's own cape picture. Capes are shared by content: players exchange
 * the SHA-256 of the prepared PNG instead of the picture itself, and other
 * players download it by that hash and cache it under that name. Because a new
 * picture has a new hash, cached copies never have to be invalidated.
 */
public final class CustomCapes {

	/**
	 * Static helpers only.
	 */
	private CustomCapes() {}

	public static final String ID = "custom_cape";

	/** The downloaded texture for the player currently being drawn. */
	public static final RenderStateDataKey<Identifier> KEY =
			RenderStateDataKey.create(() -> "welrovel:custom_cape");

	private static final int SCALE = 8;

	/** Above this size the prepared picture is shrunk to 512x256. */
	private static final int MAX_BYTES = 900_000;

	private static final Path CACHE = FabricLoader.getInstance()
			.getGameDir().resolve("crimeclient-cache").resolve("capes");
	private static final Path OWN_FILE = FabricLoader.getInstance()
			.getConfigDir().resolve("crimeclient-cape.txt");

	/**
	 * Player UUID to cape hash. Only hashes that pass valid are stored.
	 */
	private static final Map<UUID, String> REMOTE = new ConcurrentHashMap<>();
	/** Cape hash to texture, with the download and upload shared with the skins. */
	private static final HashStore STORE = new HashStore("cape", CACHE, "custom_cape/");

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

	private static String own;
	private static boolean ownLoaded;

	/** Hash of the player's own cape, or {@code null} when none is set. */
	public static synchronized String ownHash() {
		if (!ownLoaded) {
			ownLoaded = true;
			try {
				String h = Files.exists(OWN_FILE) ? Files.readString(OWN_FILE, StandardCharsets.UTF_8).trim() : "";
				own = valid(h) ? h : null;
			} catch (IOException e) {
				WelroVelClient.LOGGER.warn("Could not read {}", OWN_FILE, e);
			}
		}
		return own;
	}

	/**
	 * The in-memory hash changes even when writing the file fails. null is written as an empty
	 * file, which ownHash treats as no cape because it is not 64 digits.
	 */
	public static synchronized void setOwn(String hash) {
		own = hash;
		ownLoaded = true;
		try {
			Files.createDirectories(OWN_FILE.getParent());
			Files.writeString(OWN_FILE, hash == null ? "" : hash, StandardCharsets.UTF_8);
		} catch (IOException e) {
			WelroVelClient.LOGGER.warn("Could not write {}", OWN_FILE, e);
		}
		Social.markDirty();
	}

	/** A seen player's hash; {@code null} or an invalid hash means nothing to wear. */
	public static void setRemote(UUID player, String hash) {
		// The null check must come first because valid dereferences the string.
		if (hash == null || !valid(hash)) {
			REMOTE.remove(player);
		} else {
			REMOTE.put(player, hash);
		}
	}

	public static void clearRemote() {
		REMOTE.clear();
	}

	public static String hashFor(UUID player, boolean local) {
		return local ? ownHash() : REMOTE.get(player);
	}

	/** 64 lower-case hex digits. Anything else is never used as a URL path. */
	static boolean valid(String hash) {
		// Upper case is rejected. This matches the lower-case output of HexFormat.of() in sha256.
		return hash.length() == 64 && hash.chars().allMatch(c -> (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'));
	}

	/**
	 * The GPU texture for a hash. {@code null} while the picture is loading or
	 * after it failed; the first request starts the download in the background.
	 */
	public static Identifier texture(String hash) {
		return STORE.texture(hash);
	}

	/**
	 * Download by hash, texture registration and upload for one kind of picture. Capes and
	 * skins each have one; they differ only in the route, the cache folder and the id prefix.
	 */
	static final class HashStore {

		/** "cape" or "skin": the server route, also used in thread names, texture names and log messages. */
		private final String route;
		private final Path cache;
		/** Texture id path prefix, e.g. "custom_cape/". */
		private final String prefix;
		/**
		 * Hash to texture. loading and failed are sentinels, compared by identity in texture.
		 */
		private final Map<String, Identifier> textures = new ConcurrentHashMap<>();
		private final Identifier loading;
		private final Identifier failed;

		HashStore(String route, Path cache, String prefix) {
			this.route = route;
			this.cache = cache;
			this.prefix = prefix;
			loading = Identifier.fromNamespaceAndPath("welrovel", prefix + "loading");
			failed = Identifier.fromNamespaceAndPath("welrovel", prefix + "failed");
		}

		Identifier texture(String hash) {
			if (hash == null) return null;
			Identifier id = textures.get(hash);
			if (id == null) {
				// loading is stored before the thread starts, so later frames do not start a second
				// download. failed stays until cache removes it, so a failed hash is not retried.
				textures.put(hash, loading);
				Thread thread = new Thread(() -> load(hash), "CrimeClient " + route + " " + hash.substring(0, 8));
				thread.setDaemon(true);
				thread.start();
				return null;
			}
			return id == loading || id == failed ? null : id;
		}

		/**
		 * Runs on the download thread. Any exception marks the hash failed.
		 */
		private void load(String hash) {
			try {
				Path file = cache.resolve(hash + ".png");
				byte[] png = Files.exists(file) ? Files.readAllBytes(file) : null;
				// never render a file whose hash does not match: folder contents are
				// tamperable, so the hash stays the single source of truth
				if (png == null || !sha256(png).equals(hash)) {
					HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("crimeclient.cosmetics.url", "https://cosmetics.example/mod/api/") + route + "/" + hash))
							.timeout(Duration.ofSeconds(20)).GET().build();
					HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
					png = response.body();
					// The body is checked against the hash as well. A non-200 response or mismatching
					// bytes are never written to the cache.
					if (response.statusCode() != 200 || !sha256(png).equals(hash)) {
						throw new IOException("HTTP " + response.statusCode());
					}
					Files.createDirectories(cache);
					Files.write(file, png);
				}
				register(hash, png);
			} catch (Exception e) {
				WelroVelClient.LOGGER.info("Custom " + route + " {} not available: {}", hash.substring(0, 8), e.toString());
				textures.put(hash, failed);
			}
		}

		private void register(String hash, byte[] png) {
			// The texture is registered on the client thread. textures gets the id only after
			// registration, so renderers never see an unregistered id.
			Minecraft.getInstance().execute(() -> {
				try {
					NativeImage image = NativeImage.read(png);
					Identifier id = Identifier.fromNamespaceAndPath("welrovel", prefix + hash);
					Minecraft.getInstance().getTextureManager()
							.register(id, new DynamicTexture(() -> "CrimeClient " + route + " " + hash, image));
					textures.put(hash, id);
				} catch (IOException e) {
					textures.put(hash, failed);
				}
			});
		}

		CompletableFuture<String> upload(byte[] png) {
			return CompletableFuture.supplyAsync(() -> {
				try {
					HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("crimeclient.cosmetics.url", "https://cosmetics.example/mod/api/") + route))
							.timeout(Duration.ofSeconds(30)).header("Content-Type", "image/png")
							.POST(HttpRequest.BodyPublishers.ofByteArray(png)).build();
					HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
					if (response.statusCode() == 429) {
						throw new IOException("Zu viele Uploads, versuch es später nochmal");
					}
					if (response.statusCode() != 200) {
						throw new IOException("Server antwortet " + response.statusCode());
					}
					String hash = JsonParser.parseString(response.body()).getAsJsonObject().get("hash").getAsString();
					// The server's hash must equal the local one, so the cached file name always
					// matches its contents.
					if (!hash.equals(sha256(png))) {
						throw new IOException("Prüfsumme stimmt nicht");
					}
					// the uploader has it without downloading again
					return cache(png);
				} catch (IOException e) {
					// IOException messages are passed through unchanged, so the future fails with the
					// readable text.
					throw new RuntimeException(e.getMessage(), e);
				} catch (Exception e) {
					throw new RuntimeException(e.toString(), e);
				}
			});
		}

		String cache(byte[] png) throws IOException {
			// The file name is derived from the bytes, the same way load verifies it.
			String hash = sha256(png);
			Files.createDirectories(cache);
			Files.write(cache.resolve(hash + ".png"), png);
			// a failure decided before the file existed must not stick
			textures.remove(hash);
			return hash;
		}
	}

	/**
	 * Prepares an arbitrary picture for upload. A picture in the 2:1 cape
	 * texture layout (64x32 or bigger) is only scaled using nearest neighbour,
	 * at most to 1024 pixels wide. A picture with the 46:22 proportions of the
	 * cape area is placed into a cape texture. Everything else becomes the
	 * front of a cape, with a darkened mirror image on the back.
	 */
	public static byte[] prepare(Path source) throws IOException {
		BufferedImage in = ImageIO.read(source.toFile());
		if (in == null) {
			throw new IOException("Kein unterstütztes Bild");
		}
		BufferedImage out;
		// Minecraft's own layout: 64x32, or a bigger picture of exactly 2:1
		if (in.getWidth() == in.getHeight() * 2 && in.getWidth() >= 64) {
			// 128x64 stays as it is. 4096x2048 becomes 1024x512.
			out = scaled(in, Math.min(in.getWidth(), 1024), Math.min(in.getWidth(), 1024) / 2);
		} else if (Math.abs(in.getWidth() * 22 - in.getHeight() * 46) <= in.getHeight() && in.getWidth() >= 46) {
			// only the 46x22 cape area, possibly scaled up: place it into a full texture
			int factor = Math.max(1, Math.min(16, Math.round(in.getWidth() / 46F)));
			out = new BufferedImage(64 * factor, 32 * factor, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = smooth(out);
			g.drawImage(in, 0, 0, 46 * factor, 22 * factor, null);
			g.dispose();
		} else {
			out = fromPicture(in);
		}
		byte[] png = png(out);
		// A single shrink to 512x256. Every output here is 2:1, so the aspect ratio is kept.
		if (png.length > MAX_BYTES) {
			out = scaled(out, 512, 256);
			png = png(out);
		}
		return png;
	}

	/**
	 * Lays a picture out as the front of a cape: the picture is centre-cropped
	 * to 10:16 and scaled into the front panel. The surrounding cape area is
	 * filled with the picture's darkened average colour, and the back shows
	 * the same picture mirrored and darkened.
	 */
	private static BufferedImage fromPicture(BufferedImage in) {
		int s = SCALE;
		// s = 8 gives an 80x128 front panel and a 512x256 texture.
		int fw = 10 * s;
		int fh = 16 * s;
		int cw = in.getWidth();
		int ch = in.getHeight();
		// Crops the wider side. For example, 1920x1080 becomes 675x1080, centred at sx = 622.
		if (cw * 16 > ch * 10) {
			cw = ch * 10 / 16;
		} else {
			ch = cw * 16 / 10;
		}
		// the front is resized once, bicubic, and the back is built from it
		BufferedImage front = new BufferedImage(fw, fh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D fg = smooth(front);
		int sx = (in.getWidth() - cw) / 2;
		int sy = (in.getHeight() - ch) / 2;
		fg.drawImage(in, 0, 0, fw, fh, sx, sy, sx + cw, sy + ch, null);
		fg.dispose();

		BufferedImage out = new BufferedImage(64 * s, 32 * s, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		// fill the whole cape area with the picture's darkened average colour
		Color edge = new Color(darken(average(front), 0.7F), true);
		g.setColor(edge);
		// Covers the 22x17 cape area of the 64x32 layout, times s.
		g.fillRect(0, 0, 22 * s, 17 * s);
		g.drawImage(front, s, s, null);               // front panel
		// The swapped destination x coordinates draw the front mirrored into the back panel.
		g.drawImage(front, 12 * s + fw, s,             // back, mirrored
				12 * s, s + fh, 0, 0, fw, fh, null);
		g.dispose();
		// back: the mirrored front, toned down for a real cape back
		for (int y = s; y < s + fh; y++) {
			for (int x = 12 * s; x < 12 * s + fw; x++) {
				out.setRGB(x, y, darken(out.getRGB(x, y), 0.55F));
			}
		}
		return out;
	}

	private static BufferedImage scaled(BufferedImage in, int w, int h) {
		// Returns the input object itself when size and type already match.
		if (in.getWidth() == w && in.getHeight() == h && in.getType() == BufferedImage.TYPE_INT_ARGB) {
			return in;
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(in, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	private static Graphics2D smooth(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		return g;
	}

	private static int average(BufferedImage image) {
		long r = 0;
		long gr = 0;
		long b = 0;
		long n = 0;
		// Samples every second pixel in each direction. Only pixels with alpha above 128 count. A
		// fully transparent image falls back to dark grey.
		for (int y = 0; y < image.getHeight(); y += 2) {
			for (int x = 0; x < image.getWidth(); x += 2) {
				int c = image.getRGB(x, y);
				if ((c >>> 24) > 128) {
					r += (c >> 16) & 0xFF;
					gr += (c >> 8) & 0xFF;
					b += c & 0xFF;
					n++;
				}
			}
		}
		return n == 0 ? 0xFF303030 : 0xFF000000 | (int) (r / n) << 16 | (int) (gr / n) << 8 | (int) (b / n);
	}

	private static int darken(int argb, float f) {
		int r = Math.round(((argb >> 16) & 0xFF) * f);
		int g = Math.round(((argb >> 8) & 0xFF) * f);
		int b = Math.round((argb & 0xFF) * f);
		// Alpha is kept unchanged.
		return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Registers a live preview of the prepared image for the cosmetics screen. */
	public static Identifier preview(byte[] png) throws IOException {
		// Each preview re-registers the same id, replacing the previous preview.
		NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
		Identifier id = Identifier.fromNamespaceAndPath("welrovel", "custom_cape/preview");
		Minecraft.getInstance().getTextureManager()
				.register(id, new DynamicTexture(() -> "CrimeClient cape preview", image));
		return id;
	}

	/** Uploads the prepared cape; completes with its hash. */
	public static CompletableFuture<String> upload(byte[] png) {
		return STORE.upload(png);
	}

	/** Stores a freshly uploaded image so our own wearer renders it at once. */
	public static String cache(byte[] png) throws IOException {
		return STORE.cache(png);
	}

	static String sha256(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (Exception e) {
			// Every Java platform must provide SHA-256, so reaching this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
