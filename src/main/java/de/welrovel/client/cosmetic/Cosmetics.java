package de.welrovel.client.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.welrovel.client.compat.VoiceHead;
import de.welrovel.client.render.VoxelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

/**
 * Built-in cosmetics. Each one is baked once into a {@link VoxelModel}; only
 * the transforms and the emission are computed per frame.
 *
 * <p>Besides the built-ins, the list holds the custom cape and the cosmetics
 * loaded by {@link BBCosmetics}.
 */
public final class Cosmetics {

	/**
	 * Live list used by get, bySlot and all. Insertion order is display order: custom cape, then
	 * BB cosmetics, then built-ins.
	 */
	private static final Map<String, Cosmetic> BY_ID = new LinkedHashMap<>();
	/**
	 * Filled only by add in the static block. reload copies it into BY_ID each time.
	 */
	private static final Map<String, Cosmetic> BUILT_IN = new LinkedHashMap<>();

	/** The player's own uploaded cape, drawn by {@link BBCosmetics}. */
	private static final Cosmetic CUSTOM_CAPE = new Cosmetic("custom_cape", "Eigener Umhang",
			Slot.CAPE, 0xFF8E7CF0, "minecraft:painting", BBCosmetics::customCape);

	/** 1/16 block measured in voxels, so one voxel has the size of a skin pixel. */
	private static final float PX = 1 / 16F;

	/** Wing animation state, keyed by the render state's entity id. */
	private static final Map<Integer, WingState> WING_STATES = new HashMap<>();

	private Cosmetics() {
	}

	/**
	 * Unknown ids give null.
	 */
	public static Cosmetic get(String id) {
		return BY_ID.get(id);
	}

	/**
	 * A new list on every call, in BY_ID order.
	 */
	public static List<Cosmetic> bySlot(Slot slot) {
		List<Cosmetic> result = new ArrayList<>();
		for (Cosmetic cosmetic : BY_ID.values()) {
			if (cosmetic.slot() == slot) result.add(cosmetic);
		}
		return result;
	}

	private static void add(String id, String name, Slot slot, int accent, String icon, Cosmetic.Renderer renderer) {
		BUILT_IN.put(id, new Cosmetic(id, name, slot, accent, icon, renderer));
	}

	/** Rebuilds the cosmetic list: the custom cape, then the loaded BB cosmetics, then the built-ins. */
	public static void reload() {
		// Built into a separate map first, so an exception from BBCosmetics.load leaves the
		// current list untouched.
		Map<String, Cosmetic> next = new LinkedHashMap<>();
		next.put(CUSTOM_CAPE.id(), CUSTOM_CAPE);
		// A BB cosmetic with the id "custom_cape" replaces the cape value but keeps the first
		// position.
		BBCosmetics.load((id, name, slot, accent, icon, renderer) ->
				next.put(id, new Cosmetic(id, name, slot, accent, icon, renderer)));
		// On an id clash the built-in wins. It keeps the position of the earlier entry, because
		// LinkedHashMap does not reorder on put.
		next.putAll(BUILT_IN);
		BY_ID.clear();
		BY_ID.putAll(next);
	}

	public static List<Cosmetic> all() {
		return new ArrayList<>(BY_ID.values());
	}

	/** Draws a model attached to the head so it follows every pose. */
	private static void head(Cosmetic.Context ctx, VoxelModel model) {
		PoseStack ps = ctx.pose();
		ps.pushPose();
		ctx.model().head.translateAndRotate(ps);
		VoiceHead.applyToPose(ps, ctx.model().head);
		ps.scale(PX, PX, PX);
		ctx.draw(model);
		ps.popPose();
	}

	/** Per-player state, kept across frames so a wing opens gradually. */
	private static final class WingState {
		float phase;
		float base = 20F;
		float amp = 8F;
		float lastAge = -1F;
		long lastSeen;
	}

	/**
	 * Feather wings, animated like a paper fan: the whole wing opens and closes
	 * around the body axis. Base and amplitude approach their target over time,
	 * so a state change (flying, crouching) does not make them jump.
	 */
	private static void wings(Cosmetic.Context ctx, VoxelModel wing) {
		AvatarRenderState state = ctx.state();
		float age = ctx.age();
		WingState w = WING_STATES.computeIfAbsent(state.id, k -> new WingState());
		// dt is 0 on the first frame and when age runs backwards. It is capped at 5 ticks, so a
		// long pause does not jump the animation.
		float dt = w.lastAge < 0 || age < w.lastAge ? 0 : Math.min(age - w.lastAge, 5F);
		w.lastAge = age;
		w.lastSeen = System.currentTimeMillis();
		// Pruning runs only above 64 entries and drops states unseen for 10 s. The current state
		// was just stamped, so it always survives.
		if (WING_STATES.size() > 64) {
			long now = w.lastSeen;
			WING_STATES.values().removeIf(s -> now - s.lastSeen > 10_000);
		}
		float targetBase;
		float targetAmp;
		float targetFreq;
		if (state.isFallFlying) {
			targetBase = 8F;
			targetAmp = 22F;
			targetFreq = 0.45F;
		} else if (state.isCrouching) {
			targetBase = 62F;
			targetAmp = 0F;
			targetFreq = 0.1F;
		} else {
			float speed = Math.min(1F, state.walkAnimationSpeed);
			targetBase = 20F;
			targetAmp = 8F + 8F * speed;
			targetFreq = 0.1F + 0.12F * speed;
		}
		// targetFreq is in radians per tick. Wrapping at 2π keeps the float phase from losing
		// precision over long sessions.
		w.phase = (w.phase + dt * targetFreq) % (Mth.TWO_PI);
		// exponential easing towards the new pose, time constant of three ticks
		float ease = 1F - (float) Math.exp(-dt / 3F);
		w.base += (targetBase - w.base) * ease;
		w.amp += (targetAmp - w.amp) * ease;
		// Opening angle in degrees. At rest while walking it is 20 ± 8. Crouching settles at a
		// constant 62.
		float open = w.base + w.amp * Mth.sin(w.phase);
		PoseStack ps = ctx.pose();
		for (int side = -1; side <= 1; side += 2) {
			ps.pushPose();
			ctx.model().body.translateAndRotate(ps);
			ps.scale(PX, PX, PX);
			ps.translate(side * 1.2F, 3F, 2.6F);
			// mirror one side so both wings point outwards
			ps.scale(side, 1F, 1F);
			ps.rotateDegrees(Axis.YP, -open);
			ps.rotateDegrees(Axis.ZP, -6F);
			ctx.draw(wing);
			ps.popPose();
		}
	}

	static {
		VoxelModel phoenix = Models.featherWing(new Models.FeatherStyle(0xFF9E1B1B, 0xFFF26A1B, 0xFFFFD34D, 0xFFC2341C, true, 255));
		add("phoenix_wings", "Phönixflügel", Slot.WINGS, 0xFFF26A1B, "minecraft:blaze_powder", ctx -> wings(ctx, phoenix));

		VoxelModel angel = Models.featherWing(new Models.FeatherStyle(0xFFF4F1EA, 0xFFFFFFFF, 0xFFF5D27A, 0xFFE9E4D8, true, 255));
		add("angel_wings", "Engelsflügel", Slot.WINGS, 0xFFF5D27A, "minecraft:feather", ctx -> wings(ctx, angel));

		VoxelModel voidWing = Models.batWing(0xE0221133, 0xD08A2BE2, 0xFF1A1024, 0xFFD38CFF);
		add("void_wings", "Leerenflügel", Slot.WINGS, 0xFFA040FF, "minecraft:ender_pearl", ctx -> wings(ctx, voidWing));

		VoxelModel frost = Models.shardWing(0xFFFFFFFF, 0xFF8FE3FF, 0xFF2E6BD9, 200);
		add("frost_wings", "Frostflügel", Slot.WINGS, 0xFF8FE3FF, "minecraft:blue_ice", ctx -> wings(ctx, frost));

		// star halo over the head, bobbing and rotating
		VoxelModel halo = Models.halo(0xFFFFC93C, 0xFFFFF4C2);
		add("star_halo", "Sternen-Heiligenschein", Slot.HEAD, 0xFFFFC93C, "minecraft:nether_star", ctx -> {
			PoseStack ps = ctx.pose();
			ps.pushPose();
			ctx.model().head.translateAndRotate(ps);
			VoiceHead.applyToPose(ps, ctx.model().head);
			ps.scale(PX, PX, PX);
			float bob = Mth.sin(ctx.age() * 0.08F) * 0.6F;
			ps.translate(0, -11.5F + bob, 0);
			ps.rotateDegrees(Axis.YP, ctx.age() * 1.5F);
			ctx.draw(halo);
			ps.popPose();
		});

		VoxelModel crown = Models.crystalCrown();
		add("crystal_crown", "Kristallkrone", Slot.HEAD, 0xFFE0245E, "minecraft:golden_helmet", ctx -> head(ctx, crown));

		VoxelModel wreath = Models.flowerWreath();
		add("flower_wreath", "Blumenkranz", Slot.HEAD, 0xFFFF8FC8, "minecraft:poppy", ctx -> head(ctx, wreath));

		VoxelModel ear = Models.foxEar();
		add("fox_ears", "Fuchsohren", Slot.HEAD, 0xFFE8742A, "minecraft:sweet_berries", ctx -> {
			PoseStack ps = ctx.pose();
			// an occasional quick twitch of the right ear
			float twitch = Mth.sin(ctx.age() * 0.9F)
					* Math.max(0F, Mth.sin(ctx.age() * 0.05F) - 0.85F) * 60F;
			for (int side = -1; side <= 1; side += 2) {
				ps.pushPose();
				ctx.model().head.translateAndRotate(ps);
				VoiceHead.applyToPose(ps, ctx.model().head);
				ps.scale(PX, PX, PX);
				ps.translate(side * 2.6F, -8F, 0.5F);
				// Only the side > 0 ear gets the twitch.
				ps.rotateDegrees(Axis.ZP, side * (14F + (side > 0 ? twitch : 0F)));
				ctx.draw(ear);
				ps.popPose();
			}
		});

		VoxelModel sword = Models.crystalSword();
		add("crystal_sword", "Kristallklinge", Slot.BACK, 0xFF6CF0FF, "minecraft:diamond_sword", ctx -> {
			PoseStack ps = ctx.pose();
			ps.pushPose();
			// on the back, tilted diagonally
			ctx.model().body.translateAndRotate(ps);
			ps.scale(PX, PX, PX);
			ps.translate(-3.5F, 1.5F, 2.8F);
			ps.rotateDegrees(Axis.ZP, 215F);
			ctx.draw(sword);
			ps.popPose();
		});

		// fireflies circling the player with their own paces, fading in and out
		VoxelModel firefly = Models.firefly();
		add("firefly_aura", "Glühwürmchen", Slot.AURA, 0xFFF4FF7A, "minecraft:glowstone_dust", ctx -> {
			PoseStack ps = ctx.pose();
			for (int i = 0; i < 10; i++) {
				float speed = 0.004F * (1F + (i % 3) * 0.35F);
				// t runs from 0 to 1 per firefly and then wraps. The offset i × 0.137 staggers the
				// fireflies.
				float t = (ctx.age() * speed + i * 0.137F) % 1F;
				float angle = ctx.age() * (0.025F + 0.008F * (i % 4)) + i * 0.63F;
				float radius = 11F + 3F * Mth.sin(i * 1.7F + ctx.age() * 0.02F);
				// sin(t·π) is 0 at both ends of t, so a firefly is dark when it wraps and does not
				// pop.
				float gleam = Mth.sin(t * Mth.PI) * (0.6F + 0.4F * Mth.sin(ctx.age() * 0.3F + i * 2));
				ps.pushPose();
				ps.scale(PX, PX, PX);
				ps.translate(Mth.cos(angle) * radius, 24F - t * 36F, Mth.sin(angle) * radius);
				ps.rotate(Axis.YP, ctx.age() * 0.05F + i);
				ctx.draw(firefly, gleam);
				ps.popPose();
			}
		});

		// three pulsing hearts circling the player
		VoxelModel heart = Models.heart(0xFFFF4F8B, 0xFFFFD1E1);
		add("heart_aura", "Herzchen", Slot.AURA, 0xFFFF4F8B, "minecraft:pink_dye", ctx -> {
			PoseStack ps = ctx.pose();
			for (int i = 0; i < 3; i++) {
				// 2π/3 spaces the three hearts 120° apart.
				float angle = ctx.age() * 0.04F + i * Mth.TWO_PI / 3;
				float pulse = 1F + 0.1F * Mth.sin(ctx.age() * 0.25F + i);
				ps.pushPose();
				ps.scale(PX, PX, PX);
				ps.translate(Mth.cos(angle) * 12F, 6F + 2.5F * Mth.sin(ctx.age() * 0.09F + i * 1.3F), Mth.sin(angle) * 12F);
				ps.rotate(Axis.YP, -angle + Mth.HALF_PI);
				ps.scale(pulse, pulse, pulse);
				ctx.draw(heart, 0.95F);
				ps.popPose();
			}
		});

		// a turning rune circle on the ground
		VoxelModel runes = Models.runeCircle(0xFF54E8FF, 0xFFB98CFF);
		add("rune_circle", "Runenkreis", Slot.AURA, 0xFF54E8FF, "minecraft:enchanted_book", ctx -> {
			PoseStack ps = ctx.pose();
			ps.pushPose();
			ps.scale(PX, PX, PX);
			ps.translate(0, 23.8F, 0);
			ps.rotateDegrees(Axis.YP, ctx.age() * 0.8F);
			// Emission oscillates between 0.4 and 0.9.
			ctx.draw(runes, 0.65F + 0.25F * Mth.sin(ctx.age() * 0.1F));
			ps.popPose();
		});

		reload();
	}
}
