package de.welrovel.client.crime.social;

import de.welrovel.client.crime.gui.Theme;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The player's nametag kit: a color effect, an optional badge glyph, and decorations. Stored as a
 * compact string in the settings; a null or empty string parses as {@link #VANILLA}, and unknown or
 * invalid fields fall back to their defaults.
 */
public record NametagStyle(int color, int gradient, int speed, int badge,
                           boolean bold, boolean italic, boolean underline, int font,
                           boolean glow, int plate, int aura, int symbol,
                           boolean bob, boolean lit, int effect) {

	/**
	 * Speed 5 matches the default that read uses for a missing 's' field, so an empty or minimal
	 * string parses to a style equal to this constant.
	 */
	public static final NametagStyle VANILLA = new NametagStyle(0, 0, 5, 0, false, false, false, 0,
			false, 0, 0, 0, false, false, 0);

	public static final String[] COLORS = {"Vanilla", "Regenbogen", "Verlauf", "Pulsierend",
			"Theme-Farbe"};
	public static final String[] GRADIENTS = {"Neon", "Feuer", "Ozean", "Sonnenuntergang", "Toxic",
			"Eis", "Gold", "Crimson"};
	/** Start/end RGB of every gradient. */
	private static final int[][] GRADIENT_COLORS = {
			{0xB04DFF, 0x22E6FF},
			{0xFF2A2A, 0xFFD23D},
			{0x1E6BFF, 0x2EE6C8},
			{0xFF4FA3, 0xFF9A3D},
			{0xB6FF3D, 0x14C76A},
			{0xFFFFFF, 0x7FD4FF},
			{0xFFE27A, 0xC98A14},
			{0xFF5A72, 0x9A1028},
	};
	/** Badge names; a badge is drawn as glyph {@code 0xE000 + badge} in the icon font. */
	public static final String[] BADGES = {"Kein", "Krone", "Verifiziert", "Stern", "Flamme",
			"Herz", "Blitz", "Diamant", "Schädel"};

	/** Icon font glyph of the music note. */
	public static final char MUSIC = '\uE000';

	/** Icon font glyph of the pause sign. */
	public static final char PAUSE = '\uE009';

	public static final String[] AURAS = {"Keine", "Funken", "Sternenstaub", "Rauch",
			"Flammen", "Herzen", "Seelen"};
	public static final String[] SYMBOLS = {"Keins", "Krone", "Stern", "Diamant",
			"Totem", "Meeresherz"};

	public static final String[] EFFECTS = {"Kein", "Wackeln", "Welle", "Kippen", "Drehen",
			"Schräg", "Wachsen", "Metallisch", "Verblassen", "Schimmer", "Blinken",
			"Chromatisch", "Feuer", "Leuchten", "Durchlauf", "Glitch (Dev)"};

	/** Indices of special entries in {@link #EFFECTS}. */
	public static final int CHROMATIC = 11;
	public static final int PULSE_GLOW = 13;
	public static final int GLITCH = 15;

	/** The bundled icon font. */
	public static final FontDescription ICON_FONT =
			new FontDescription.Resource(Identifier.fromNamespaceAndPath("welrovel", "icons"));

	public boolean isVanilla() {
		// Record equality compares all fifteen components. A style that differs only in speed,
		// gradient or aura is therefore not vanilla, even though changesTag may be false.
		return equals(VANILLA);
	}

	/** {@code true} when the style changes how the tag itself is drawn (color, badge, decoration, font, effect). */
	public boolean changesTag() {
		// Aura, gradient and speed are left out: aura is drawn apart from the tag, and gradient
		// and speed only matter through a non-zero color.
		return color != 0 || badge != 0 || bold || italic || underline || font != 0 || glow || plate != 0
				|| symbol != 0 || bob || lit || effect != 0;
	}

	/** A single white glyph in the icon font. */
	public static Component icon(char glyph) {
		return Component.literal(String.valueOf(glyph))
				.withStyle(Style.EMPTY.withFont(ICON_FONT).withColor(0xFFFFFF));
	}

	/** The styled, non-live name; {@code time} shifts the animated colors. */
	public MutableComponent name(String name, float time) {
		return name(name, time, false);
	}

	/**
	 * The styled name. {@code live} marks every letter with its current animated color via
	 * {@link NameStyler#mark}; otherwise the time is moved to a calm moment of the effect first.
	 */
	public MutableComponent name(String name, float time, boolean live) {
		MutableComponent out = Component.empty();
		if (badge > 0) {
			// Badge 1..8 maps to glyphs U+E001..U+E008, between MUSIC and PAUSE. Badge 0 draws
			// nothing.
			out.append(icon((char) (0xE000 + badge))).append(Component.literal(" "));
		}
		Style letter = Style.EMPTY.withBold(bold).withItalic(italic).withUnderlined(underline);

		float t = live ? time : calmTime(name, time);
		for (int i = 0; i < name.length(); i++) {
			int c = colorAt(name, i, t);
			// Live marking needs a concrete color, so default white is made explicit. The static
			// path leaves the color unset instead.
			Style style = live
					? letter.withColor(NameStyler.mark(name, i, c < 0 ? 0xFFFFFF : c))
					: c < 0 ? letter : letter.withColor(c);
			out.append(Component.literal(String.valueOf(name.charAt(i))).withStyle(style));
		}
		return out;
	}

	/**
	 * A nearby time without a glitch burst, blink-off phase or running reveal, so the static
	 * name shows the effect in a settled state.
	 */
	private float calmTime(String name, float time) {
		if (effect == GLITCH) {
			float t = time;
			while (glitchBurst(t)) t -= 0.25f;
			return t;
		}
		// Blinking: move from the dark phase into the lit one before it.
		if (effect == 10 && ((int) (time * 2.5f) & 1) != 0) return ((int) (time * 2.5f) - 0.5f) / 2.5f;
		if (effect == 14) {
			int len = Math.max(1, name.length());
			int step = (int) (time * 8f) % (len + 6);
			// One reveal cycle is len+6 steps at 8 steps per unit, and steps len..len+5 show every
			// letter. A time inside the reveal jumps to step len+3.5 of the same cycle. With len 4
			// and time 0.25, step 2 becomes 7.5 / 8 = 0.9375, which is step 7 and fully shown.
			if (step < len) return (((int) (time * 8f) - step + len + 3.5f)) / 8f;
		}
		return time;
	}

	/** The animated color of one letter; {@code -1} keeps the default white. */
	public int colorAt(String name, int i, float time) {
		int base = baseColorAt(name, i, time);
		// Effects 0..6 only move letters and keep the base color. From 7 on the color is reworked,
		// so a missing color is treated as white.
		if (effect < 7) return base;
		int c = base < 0 ? 0xFFFFFF : base;
		int len = Math.max(1, name.length());
		return switch (effect) {
			// white light sweep
			case 7 -> {
				float sweep = (float) Math.pow(Math.max(0f, net.minecraft.util.Mth.sin(i * 0.45f - time * 2.6f)), 10);
				yield lerp(lerp(c, 0x9A9AA6, 0.45f), 0xFFFFFF, sweep * 0.85f);
			}
			// breathing dim
			case 8 -> lerp(c, 0x2A2A34, (0.5f + 0.5f * net.minecraft.util.Mth.sin(time * 2.2f - i * 0.35f)) * 0.75f);
			// glowing sweep
			case 9 -> {
				float sweep = (float) Math.pow(Math.max(0f, net.minecraft.util.Mth.sin(i * 0.3f - time * 3.5f)), 14);
				yield lerp(lerp(c, 0, 0.22f), 0xFFFFFF, sweep);
			}
			// blinking
			case 10 -> ((int) (time * 2.5f) & 1) == 0 ? c : lerp(c, 0, 0.7f);
			// chromatic: alternating red/cyan
			case 11 -> lerp(c, (i + (int) (time * 6f)) % 2 == 0 ? 0xFF3A6A : 0x3AE8FF, 0.35f);
			// fiery: per-letter flame flicker
			case 12 -> {
				float f = 0.5f + 0.5f * net.minecraft.util.Mth.sin(time * 7f + i * 1.7f)
						* net.minecraft.util.Mth.sin(time * 3.1f - i * 0.9f);
				// Ignores the base color. f stays within 0..1 because the product of two sines is
				// within -1..1.
				yield f < 0.5f ? lerp(0xB01800, 0xFF6A10, f * 2f) : lerp(0xFF6A10, 0xFFE070, f * 2f - 1f);
			}
			// pulse glow
			case 13 -> lerp(c, 0xFFFFFF, (0.5f + 0.5f * net.minecraft.util.Mth.sin(time * 3f)) * 0.35f);
			// typewriter reveal
			case 14 -> {
				int act = (int) (time * 8f);
				int cycle = act % (len + 6);
				yield i < cycle ? c : lerp(c, 0x1A1A22, 0.85f);
			}
			// glitch sparks; during a burst letterAt also moves the letters
			case 15 -> {
				int bucket = (int) (time * 20f);
				float n = hash(i, bucket);
				if (glitchBurst(time)) {
					yield n < .28f ? 0xFF1F4F : n < .56f ? 0x1FF4FF
							: n < .66f ? 0xFFFFFF : n < .74f ? 0x14141C : c;
				}
				// calmer idle shimmer: brief accent flecks and the occasional lone spark
				float shimmer = (float) Math.pow(Math.max(0f, net.minecraft.util.Mth.sin(i * 0.5f - time * 1.8f)), 6);
				int calm = lerp(c, 0x7FF6FF, shimmer * 0.45f);
				// Outside a burst, about 2.5% of letter buckets flash red and 2.5% flash cyan.
				yield n < .025f ? 0xFF1F4F : n < .05f ? 0x1FF4FF : calm;
			}
			default -> base;
		};
	}

	/** {@code true} for the effects that move or transform single letters. */
	public boolean movesLetters() {
		// Must match the cases that letterAt transforms.
		return (effect >= 1 && effect <= 6) || effect == GLITCH;
	}

	/** {@code {dx, dy, rotation, scaleX, scaleY, shear}} for one letter. */
	public float[] letterAt(int i, float time) {
		float[] t = {0f, 0f, 0f, 1f, 1f, 0f};
		switch (effect) {
			case 1 -> { // shake
				int bucket = (int) (time * 20f);
				t[0] = (hash(i, bucket) - 0.5f) * 1.2f;
				t[1] = (hash(i + 97, bucket) - 0.5f) * 1.2f;
			}
			case 2 -> t[1] = net.minecraft.util.Mth.sin(time * 5f - i * 0.6f) * 1.6f; // wave
			case 3 -> {                      // flip
				// The floor of 0.12 keeps a flipping letter from collapsing to zero height.
				t[4] = Math.max(0.12f, Math.abs(net.minecraft.util.Mth.cos(time * 3f - i * 0.45f)));
			}
			case 4 -> t[2] = net.minecraft.util.Mth.sin(time * 3f - i * 0.5f) * 16f; // spin
			case 5 -> t[5] = net.minecraft.util.Mth.sin(time * 2.5f - i * 0.3f) * 0.45f; // slant sweep
			case 6 -> t[3] = t[4] = 1f + 0.3f * Math.max(0f, // grow
					net.minecraft.util.Mth.sin(time * 4f - i * 0.5f));
			case GLITCH -> {                 // glitch transforms; corruption intensifies in the burst
				int bucket = (int) (time * 20f);
				if (glitchBurst(time)) {
					// hash(row, ...) does not depend on i, so the whole line shifts and shears
					// together. The per-letter terms add jitter on top.
					int row = (int) (time * 10f);
					t[0] = (hash(row, 3) - 0.5f) * 4f + (hash(i, bucket) - 0.5f) * 3f;
					t[1] = (hash(i + 7, bucket) - 0.5f) * 2.4f;
					t[5] = (hash(row, 9) - 0.5f) * 0.9f;           // hard shear tear
					if (hash(i + 11, bucket) < 0.2f) {
						t[3] = 1.5f + hash(i + 13, bucket) * 0.6f; // stretched tear
						t[4] = 0.7f;
					}
				} else if (hash(i + 31, bucket) < 0.04f) {
					t[0] = (hash(i, bucket + 5) - 0.5f) * 2f;      // rare brief flinch
				}
			}
			default -> { }
		}
		return t;
	}

	/** Whether the glitch effect is in a burst; decided per quarter time unit. */
	public boolean glitchBurst(float time) {
		// About 17% of quarter-unit buckets are bursts. Every letter and every caller sees the
		// same answer for the same time.
		return effect == GLITCH && hash((int) (time * 4f), 7) < 0.17f;
	}

	/** Whether one letter is scrambled to a random glitch glyph this frame (burst only). */
	public boolean scrambled(int i, float time) {
		return glitchBurst(time) && hash(i + 51, (int) (time * 12f)) < 0.3f;
	}

	/** Extra chromatic split (fixed 0.7, glitch: bursts) and 0 for every other effect. */
	public float chromaSplit(float time) {
		if (effect == CHROMATIC) return 0.7f;
		if (effect != GLITCH) return 0f;
		return glitchBurst(time) ? 1.8f + net.minecraft.util.Mth.sin(time * 40f) * 0.6f : 0.45f;
	}

	/** The halo strength of the pulse-glow effect, 0..1. */
	public float glowPulse(float time) {
		return 0.5f + 0.5f * net.minecraft.util.Mth.sin(time * 3f);
	}

	public NametagStyle withEffect(int effect) {
		return new NametagStyle(color, gradient, speed, badge, bold, italic, underline, font, glow,
				plate, aura, symbol, bob, lit, effect);
	}

	private static float hash(int a, int b) {
		// Integer overflow wraps on purpose. The result lies in 0..1 inclusive and is fixed for
		// each input pair, so the same bucket gives the same value on every frame.
		int h = a * 0x165667B1 + b * 0x27D4EB2F;
		h = (h ^ (h >>> 13)) * 0x4BF19F61;
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
	}

	private int baseColorAt(String name, int i, float time) {
		// Speed 1..10 gives a rate of 0.27..1.35. The default speed 5 gives 0.75.
		float rate = 0.15f + speed * 0.12f;
		int len = Math.max(1, name.length());
		return switch (color) {
			case 1 -> Mth.hsvToRgb(frac(time * rate * 0.5f - i * 0.055f), 0.7f, 1f);
			// The name spans half the cycle. gradientAt runs start→end→start, so the wrap from 1
			// back to 0 has no seam. For example, t 0.25 gives k 0.5.
			case 2 -> gradientAt(frac((float) i / len * 0.5f - time * rate * 0.25f));
			// Runs from 0 at the first letter to 1 at the last. The max guards a one-letter name.
			case 3 -> pulse((float) i / Math.max(1, len - 1), time * rate);
			case 4 -> Theme.accentAt(i * 8f - time * 60f) & 0xFFFFFF;
			default -> -1;
		};
	}

	private int gradientAt(float t) {
		// floorMod keeps directly built styles with any gradient value in range.
		int[] g = GRADIENT_COLORS[Math.floorMod(gradient, GRADIENT_COLORS.length)];
		float k = t < 0.5f ? t * 2f : 2f - t * 2f;
		return lerp(g[0], g[1], k);
	}

	private int pulse(float pos, float time) {
		int[] g = GRADIENT_COLORS[Math.floorMod(gradient, GRADIENT_COLORS.length)];
		float breath = 0.5f + 0.5f * net.minecraft.util.Mth.sin(time * 2.2f);
		return lerp(lerp(g[0], g[1], pos), 0xFFFFFF, breath * 0.25f);
	}

	/** The glow's tint, derived from the color mode. */
	public int glowColor() {
		return color == 2 || color == 3
				? GRADIENT_COLORS[Math.floorMod(gradient, GRADIENT_COLORS.length)][0]
				: color == 4 ? (Theme.accent() & 0xFFFFFF) : 0xFFFFFF;
	}

	private static float frac(float f) {
		return f - (float) Math.floor(f);
	}

	/**
	 * Interpolates per RGB channel and expects t in 0..1. The result carries no alpha.
	 */
	private static int lerp(int a, int b, float t) {
		int r = Math.round(((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
		int g = Math.round(((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
		int bl = Math.round((a & 255) + ((b & 255) - (a & 255)) * t);
		return (r << 16) | (g << 8) | bl;
	}

	// --- storage -------------------------------------------------------------------------------

	/** The compact storage string. */
	public String write() {
		// Single-letter keys. Font and plate are written, but read always sets them to 0.
		return "c" + color + ",g" + gradient + ",s" + speed + ",b" + badge + ",f" + font
				+ ",p" + plate + ",a" + aura + ",y" + symbol + ",e" + effect + ",o" + flags();
	}

	private int flags() {
		// These bits must stay in line with the masks on 'o' in read.
		return (bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0) | (glow ? 8 : 0)
				| (bob ? 16 : 0) | (lit ? 32 : 0);
	}

	/** Parses the storage string; missing, unknown or out-of-range fields keep their defaults. */
	public static NametagStyle read(String s) {
		if (s == null || s.isEmpty()) return VANILLA;
		Map<Character, Integer> v = new HashMap<>();
		for (String part : s.split(",")) {
			// A part needs at least a key letter and one digit. When a key repeats, the last valid
			// value wins.
			if (part.length() < 2) continue;
			try {
				v.put(part.charAt(0), Integer.parseInt(part.substring(1)));
			} catch (NumberFormatException ignored) {
				// corrupt field keeps its default
			}
		}
		int o = v.getOrDefault('o', 0);
		return new NametagStyle(
				clamp(v, 'c', COLORS.length),
				clamp(v, 'g', GRADIENTS.length),
				Mth.clamp(v.getOrDefault('s', 5), 1, 10),
				clamp(v, 'b', BADGES.length),
				(o & 1) != 0, (o & 2) != 0, (o & 4) != 0,
				0,
				(o & 8) != 0,
				0,
				clamp(v, 'a', AURAS.length),
				clamp(v, 'y', SYMBOLS.length),
				(o & 16) != 0, (o & 32) != 0,
				clamp(v, 'e', EFFECTS.length));
	}

	private static int clamp(Map<Character, Integer> v, char key, int count) {
		int i = v.getOrDefault(key, 0);
		// Negative or too-large indices become 0, the first entry of each list.
		return i >= 0 && i < count ? i : 0;
	}
}
