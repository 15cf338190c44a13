/*
 * Builds cosmetic entries from a remote catalog index and hands each one, with a renderer, to a
 * Sink. warmUp parses the listed models in the background. load waits for that, then parses again
 * through model(), which caches per path and reuses a model while the catalog stamp is unchanged,
 * so the second pass mostly reads MODELS. Entries become totem skins, shield or mace skins,
 * animated capes or animated Blockbench models. Model renderers keep one animator per player and
 * choose fly, sneak, walk or idle clips. Capes are drawn with the wavy cape when it is enabled,
 * otherwise with a vanilla cape model baked on first use.
 */
package de.welrovel.client.cosmetic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.bb.BBAnimation;
import de.welrovel.client.bb.BBAnimator;
import de.welrovel.client.bb.BBModel;
import de.welrovel.client.bb.BBRenderer;
import de.welrovel.client.render.WavyCape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Loads cosmetics made in Blockbench, as listed in the remote catalog index.
 */
public final class BBCosmetics {
    private static PlayerCapeModel capeModel;

    /** background parse started by warmUp, joined by load. */
    private static volatile CompletableFuture<Void> warming;

    private BBCosmetics() {}

    /**
     * The index is fetched inside the async task too, and each call replaces warming.
     */
    public static void warmUp() {
        warming = CompletableFuture.runAsync(() -> parseAll(RemoteCatalog.index("cosmetics/index.json")));
    }

    /**
     * Entries without both model and id are skipped, and the rest are parsed in parallel, which
     * MODELS as a ConcurrentHashMap allows.
     */
    private static void parseAll(JsonArray index) {
        List<String[]> files = new ArrayList<>();
        for (var e : index) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("model") || !o.has("id")) continue;
            files.add(new String[]{o.get("id").getAsString(), o.get("model").getAsString()});
        }
        // parsed models land in MODELS, failures are ignored here
        files.parallelStream().forEach(f -> {
            // Errors are swallowed here, including LinkageError, so one bad file does not stop the
            // others. load calls model again for each entry and logs the failure there.
            try { model(f[0], f[1]); } catch (Exception | LinkageError ignored) {}
        });
    }

    static void load(Sink sink) {
        // wait for the warm-up so models aren't parsed twice
        CompletableFuture<Void> warm = warming;
        // Clearing warming first keeps a later load from joining again, and exceptionally turns a
        // failed warm-up into a normal completion so join does not throw.
        if (warm != null) { warming = null; warm.exceptionally(t -> null).join(); }
        try {
            JsonArray index = RemoteCatalog.index("cosmetics/index.json");
            // Models already cached with an unchanged stamp come straight from MODELS, so only new
            // or changed files are parsed here.
            parseAll(index);
            for (var e : index) {
                JsonObject o = e.getAsJsonObject();
                String id = o.get("id").getAsString();
                Slot slot = Slot.byKey(o.get("slot").getAsString());
                // Entries whose slot key is unknown are skipped without a log.
                if (slot == null) continue;
                // Drops the leading character and parses hex with full alpha, for example
                // "#3A7BFF" gives 0xFF3A7BFF. A missing field here throws past the per-entry catch
                // and ends the loop through the outer one.
                int accent = 0xFF000000 | Integer.parseInt(o.get("accent").getAsString().substring(1), 16);
                Cosmetic.Renderer renderer;
                try {
                    // The order of checks decides the kind: totem first, then shield or mace slot,
                    // then cape, otherwise a plain model.
                    if (o.has("totem")) {
                        // a totem skin may carry an optional model
                        BBModel mesh = null;
                        if (o.has("model"))
                            mesh = model(id, o.get("model").getAsString());
                        TotemSkins.register(id, Identifier.parse(o.get("totem").getAsString()), mesh);
                        // The renderer draws nothing, since the skin is registered with TotemSkins
                        // instead.
                        renderer = ctx -> {};
                    } else if (slot == Slot.SHIELD || slot == Slot.MACE) {
                        HeldSkins.register(slot, id, model(id, o.get("model").getAsString()),
                                o.has("scale") ? o.get("scale").getAsFloat() : 1f,
                                o.has("hand_turn") && o.get("hand_turn").getAsBoolean());
                        renderer = ctx -> {};
                    } else if (o.has("cape")) {
                        // frame_time defaults to 1 tick per frame.
                        renderer = cape(capeFrames(o), o.has("frame_time") ? o.get("frame_time").getAsInt() : 1);
                    } else {
                        renderer = model(model(id, o.get("model").getAsString()));
                    }
                } catch (Exception ex) {
                    WelroVelClient.LOGGER.error("Could not load cosmetic {}", id, ex);
                    continue;
                }
                sink.add(id, o.get("name").getAsString(), slot, accent, o.get("icon").getAsString(), renderer);
            }
        } catch (Exception ex) {
            WelroVelClient.LOGGER.error("Could not load Blockbench cosmetics", ex);
        }
    }

    /** parsed models per path, together with the stamp they were loaded for. */
    private static final Map<String, Object[]> MODELS = new ConcurrentHashMap<>();

    private static BBModel model(String id, String file) throws IOException {
        String path = "cosmetics/" + file;
        String stamp = RemoteCatalog.stamp(path);
        Object[] known = MODELS.get(path);
        if (known != null && known[0].equals(stamp)) return (BBModel) known[1];
        try (var in = RemoteCatalog.open(path)) {
            // A null stream is reported as a missing file.
            if (in == null) throw new IOException("missing " + path);
            BBModel model = BBModel.load(id, in);
            MODELS.put(path, new Object[]{stamp, model});
            return model;
        }
    }

    /** model scale used while a helmet is worn. */
    private static final float HELMET_SCALE = 1.27f;

    /** whether an equippable head item with an asset is worn. */
    private static boolean wearsHelmet(AvatarRenderState state) {
        var head = state.headEquipment.get(DataComponents.EQUIPPABLE);
        return head != null && head.slot() == EquipmentSlot.HEAD && head.assetId().isPresent();
    }

    /**
     * one animator per player entity id; animators not seen for ten seconds
     * are dropped once there are many.
     */
    private static Cosmetic.Renderer model(BBModel model) {
        // Each model cosmetic gets its own map, keyed by the player's entity id.
        var animators = new HashMap<Integer, BBAnimator>();
        return ctx -> {
            var state = ctx.state();
            float age = ctx.age();
            var animator = animators.computeIfAbsent(state.id, k -> new BBAnimator());
            animator.update(pick(model, state, animator), age);
            // Pruning runs only above 64 entries and drops animators whose lastSeen is more than
            // 10,000 ms old.
            if (animators.size() > 64) {
                long now = System.currentTimeMillis();
                animators.values().removeIf(a -> now - a.lastSeen() > 10_000);
            }

            // Dividing age by 20 turns ticks into seconds, at Minecraft's 20 ticks per second.
            BBRenderer.render(model, ctx.pose(), ctx.collector(), ctx.light(),
                    ctx.model(),
                    animator.current(), animator.previous(), animator.weight(age), age / 20f,
                    wearsHelmet(state) ? HELMET_SCALE : 1f);
        };
    }

    private static BBAnimation pick(BBModel model, AvatarRenderState state, BBAnimator animator) {
        BBAnimation anim = null;
        boolean walking = animator.walking(state.walkAnimationSpeed);
        // flying takes priority over sneaking, both over walking
        if (state.isFallFlying) anim = model.animation("fly");
        else if (state.isCrouching) anim = model.animation("sneak");
        // If the model lacks the fly or sneak clip, the walk clip is used while walking, otherwise
        // idle. For example, a crouching, walking player on a model without "sneak" gets "walk".
        if (anim == null && walking) anim = model.animation("walk");
        return anim != null ? anim : model.animation("idle");
    }

    /** cape texture paths, one per animation frame. */
    private static String[] capeFrames(JsonObject o) {
        String file = o.get("cape").getAsString();
        int frames = o.has("frames") ? o.get("frames").getAsInt() : 1;
        String[] out = new String[frames];
        for (int i = 0; i < frames; i++)
            out[i] = "textures/cape/" + (frames == 1 ? file : file.replace("_0.png", "_" + i + ".png"));
        return out;
    }

    private static Cosmetic.Renderer cape(String[] frames, int frameTime) {
        return ctx -> drawCape(ctx,
                RemoteCatalog.texture(frames[Math.floorMod((int) ctx.age() / frameTime, frames.length)]), false);
    }

    /** draws the player's custom cape texture, if there is one. */
    static void customCape(Cosmetic.Context ctx) {
        // Players without a custom cape texture get nothing drawn.
        var texture = ctx.state().getData(CustomCapes.KEY);
        if (texture != null) drawCape(ctx, texture, true);
    }

    /** draws a cape with the wavy cape when enabled, otherwise with the vanilla cape model. */
    private static void drawCape(Cosmetic.Context ctx, Identifier texture, boolean translucent) {
        var state = ctx.state();
        // no cape while an elytra is worn
        if (state.chestEquipment.has(DataComponents.GLIDER)) return;
        var chest = state.chestEquipment.get(DataComponents.EQUIPPABLE);
        // Chest armour counts only with an equippable chest item that has an asset id, like the
        // helmet check.
        boolean armor = chest != null && chest.slot() == EquipmentSlot.CHEST
                && chest.assetId().isPresent();
        if (WavyCape.enabled()) {
            WavyCape.submit(ctx.pose(), ctx.collector(), ctx.light(),
                    state, ctx.model(),
                    translucent ? RenderTypes.entityTranslucent(texture)
                                : RenderTypes.entityCutout(texture),
                    armor);
            return;
        }
        var type = translucent
                ? RenderTypes.entityTranslucent(texture)
                : RenderTypes.entitySolid(texture);
        // Baked once, on the first vanilla-path draw, and reused afterwards.
        if (capeModel == null) {
            capeModel = new PlayerCapeModel(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_CAPE));
        }
        // Push and pop keep the armour offset from leaking into later draws on the same pose
        // stack.
        ctx.pose().pushPose();
        if (armor) ctx.pose().translate(0f, -0.053125f, 0.06875f); // move the cape out over chest armor
        ctx.collector().submitModel(capeModel, state, ctx.pose(), type, ctx.light(),
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        ctx.pose().popPose();
    }

    /**
     * Receives each cosmetic whose renderer was built, in index order.
     */
    interface Sink {
        void add(String id, String name, Slot slot, int accent, String icon, Cosmetic.Renderer renderer);
    }
}
