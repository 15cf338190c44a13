package de.welrovel.client;

import de.welrovel.client.cosmetic.Cosmetic;
import de.welrovel.client.cosmetic.Cosmetics;
import de.welrovel.client.cosmetic.CustomCapes;
import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NametagRenderer;
import de.welrovel.client.crime.social.Social;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.net.Payloads;
import de.welrovel.client.render.SkinLayers3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Which cosmetics each player wears, and the emote each one currently plays. The local
 * player's selection is our own (can preview); everyone else's arrives via {@link Payloads.State}.
 */
public final class CosmeticsState {
    public record ActiveEmote(Emote emote, int startTick) {
    }

    public record RenderData(List<Cosmetic> cosmetics, Emote emote, float emoteTime) {
    }

    /** Everything the layer needs, fetched in a single lookup. */
    public static final RenderStateDataKey<RenderData> RENDER_DATA =
            RenderStateDataKey.create(() -> "welrovel:render_data");

    /**
     * REMOTE_SELECTION keeps each player's raw string so refresh() can resolve it again. The
     * concurrent maps allow writes from network handlers while rendering reads.
     */
    private static final Map<UUID, List<Cosmetic>> REMOTE = new ConcurrentHashMap<>();
    private static final Map<UUID, String> REMOTE_SELECTION = new ConcurrentHashMap<>();
    private static final Map<UUID, ActiveEmote> EMOTES = new ConcurrentHashMap<>();

    private static List<Cosmetic> mine = List.of();
    private static Slot previewSlot;
    private static String previewId;
    private static List<Cosmetic> previewList;

    private CosmeticsState() {
    }

    /**
     * Format is "key=id;key=id". Parts without '=' or with an empty key are skipped, as are
     * unknown slot keys. A repeated key keeps the last value. Example: "hat=a;junk;=b;hat=c" gives
     * hat→c. An empty string gives an empty map.
     */
    public static Map<Slot, String> parse(String selection) {
        Map<Slot, String> out = new EnumMap<>(Slot.class);
        for (String part : selection.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                Slot slot = Slot.byKey(part.substring(0, eq));
                if (slot != null) {
                    out.put(slot, part.substring(eq + 1));
                }
            }
        }
        return out;
    }

    /**
     * Inverse of parse. Ids must not contain ';' or '=' to be read back unchanged.
     */
    public static String serialize(Map<Slot, String> selection) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Slot, String> e : selection.entrySet()) {
            if (!sb.isEmpty()) {
                sb.append(';');
            }
            sb.append(e.getKey().key).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Drops ids with no known cosmetic and ids whose cosmetic belongs to another slot. The list is
     * read-only.
     */
    private static List<Cosmetic> resolve(Map<Slot, String> selection) {
        List<Cosmetic> out = new ArrayList<>();
        for (Map.Entry<Slot, String> e : selection.entrySet()) {
            Cosmetic c = Cosmetics.get(e.getValue());
            if (c != null && c.slot() == e.getKey()) {
                out.add(c);
            }
        }
        return Collections.unmodifiableList(out);
    }

    public static void setMine(Map<Slot, String> selection) {
        mine = resolve(selection);
        // The cached preview was built from the old selection.
        previewList = null;
    }

    /** Previews a cosmetic (or removal with a null id) without saving or telling the server. */
    public static void setPreview(Slot slot, String id) {
        // An unchanged preview keeps its cached list. A null slot turns the preview off.
        if (slot == previewSlot && Objects.equals(id, previewId)) {
            return;
        }
        previewSlot = slot;
        previewId = id;
        previewList = null;
    }

    private static List<Cosmetic> mineWithPreview() {
        if (previewSlot == null) {
            return mine;
        }
        if (previewList == null) {
            // Works on a copy, so previewing never touches the saved selection. The result is
            // cached until setMine or setPreview resets it.
            Map<Slot, String> selection = new EnumMap<>(Slot.class);
            selection.putAll(CosmeticsConfig.selection());
            if (previewId == null) {
                selection.remove(previewSlot);
            } else {
                selection.put(previewSlot, previewId);
            }
            previewList = resolve(selection);
        }
        return previewList;
    }

    public static void setRemote(UUID player, String selection) {
        // Social sees every payload, including empty ones. An empty selection means the player
        // wears nothing and is forgotten.
        Social.parse(player, selection);
        if (selection.isEmpty()) {
            REMOTE.remove(player);
            REMOTE_SELECTION.remove(player);
        } else {
            REMOTE.put(player, resolve(parse(selection)));
            REMOTE_SELECTION.put(player, selection);
        }
    }

    /** Re-resolves all stored cosmetic ids. */
    public static void refresh() {
        REMOTE_SELECTION.forEach((player, selection) -> REMOTE.put(player, resolve(parse(selection))));
        setMine(CosmeticsConfig.selection());
    }

    public static void clearRemote() {
        REMOTE.clear();
        REMOTE_SELECTION.clear();
        EMOTES.clear();
        Social.clear();
    }

    /** Sends our selection, plus the social extras, to the server. */
    public static void syncSelection() {
        // Skipped while offline or before the server offers the channel. The channel REGISTER
        // event triggers the sync again later.
        if (Minecraft.getInstance().getConnection() == null
                || !ClientPlayNetworking.canSend(Payloads.Select.TYPE)) {
            return;
        }

        String selection = serialize(CosmeticsConfig.selection()) + Social.extras();
        // Social extras come last, so they are cut first. Example: 1030 chars with the last ';' at
        // or before index 1024 at 1010 sends the first 1010 chars. With no ';' in range an empty
        // string is sent.
        if (selection.length() > Payloads.MAX_STRING) {
            // Cut back to the last complete entry within the limit.
            selection = selection.substring(0, Math.max(0, selection.lastIndexOf(';', Payloads.MAX_STRING)));
        }
        ClientPlayNetworking.send(new Payloads.Select(selection));
    }

    public static Cosmetic selected(UUID player, Slot slot) {
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player != null && mc.player.getUUID().equals(player);
        // The local player sees the preview. Others see what the server sent.
        for (Cosmetic c : (local ? mineWithPreview() : REMOTE.getOrDefault(player, List.of()))) {
            if (c.slot() == slot) {
                return c;
            }
        }
        return null;
    }

    /** True when cosmetics must not render for this player. */
    public static boolean hiddenFor(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // The local player is never hidden, and nothing is hidden without a player.
        if (mc.player == null || mc.player.getUUID().equals(player.getUUID())) {
            return false;
        }
        if (Modules.othersCosmetics != null && !Modules.othersCosmetics.enabled()) {
            return true;
        }

        if (Modules.cosmeticRange != null && Modules.cosmeticRange.enabled()) {
            // Compares squared distances. Example: range 32 means hidden beyond 1024.
            double range = Modules.cosmeticRangeBlocks.get();
            // Measured from the camera.
            return mc.gameRenderer.mainCamera().position().distanceToSqr(player.position()) > range * range;
        }
        return false;
    }

    public static void startEmote(UUID player, Emote emote) {
        Minecraft mc = Minecraft.getInstance();
        // The start tick comes from the player's tickCount. For a player not loaded in the level,
        // the emote is dropped.
        if (mc.level == null || emote == null) {
            return;
        }
        Player p = mc.level.getPlayerByUUID(player);
        if (p != null) {
            // Replaces any emote already running for this player.
            EMOTES.put(player, new ActiveEmote(emote, p.tickCount));
        }
    }

    /** Plays an emote for our own body and tells the server about it. */
    public static void playOwnEmote(Emote emote) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || emote == null) {
            return;
        }
        startEmote(mc.player.getUUID(), emote);
        // Our emote plays locally even when the server cannot receive it.
        if (ClientPlayNetworking.canSend(Payloads.Emote.TYPE)) {
            ClientPlayNetworking.send(new Payloads.Emote(emote.id));
        }
    }

    public static void stopEmote(UUID player) {
        EMOTES.remove(player);
    }

    public static boolean isEmoting(UUID player) {
        return EMOTES.containsKey(player);
    }

    /** What one player renders this frame; {@code null} when nothing applies. */
    public static RenderData renderData(UUID player, boolean local, float ageInTicks, boolean moving) {
        List<Cosmetic> cosmetics = local ? mineWithPreview() : REMOTE.getOrDefault(player, List.of());

        Emote emote = null;
        float t = 0f;
        ActiveEmote active = EMOTES.get(player);
        if (active != null) {
            // Example: start 100, ageInTicks 130.5, duration 40 gives t = 30.5, still playing.
            // Removal happens here during rendering.
            t = ageInTicks - active.startTick();
            if (t < 0 || t >= active.emote().duration || moving) {
                // Finished, not started yet, or moving: stop the emote.
                EMOTES.remove(player);
            } else {
                emote = active.emote();
            }
        }

        if (cosmetics.isEmpty() && emote == null) {
            return null;
        }
        return new RenderData(cosmetics, emote, t);
    }

    /**
     * Puts one player's cosmetics, custom cape and skin and 3D skin layers on an avatar render
     * state whose skin, age and overlay flags are already set. The wardrobe figure and players in
     * the world both come here.
     */
    public static void extract(AvatarRenderState state, UUID id, boolean local, boolean moving) {
        state.skin = CustomSkins.apply(id, state.skin);
        state.setData(CustomCapes.KEY, null);
        RenderData data = renderData(id, local, state.ageInTicks, moving);
        state.setData(RENDER_DATA, data);
        if (data != null) for (Cosmetic c : data.cosmetics()) if (c.slot() == Slot.CAPE) {
            // A custom cape without a loaded texture keeps the vanilla cape.
            boolean custom = c.id().equals(CustomCapes.ID);
            Identifier texture = custom ? CustomCapes.texture(CustomCapes.hashFor(id, local)) : null;
            state.setData(CustomCapes.KEY, texture);
            if (texture == null && custom) continue;
            // Hide the vanilla cape in favour of the cosmetic one.
            state.showCape = false;
        }
        SkinLayers3D.extract(state);
    }

    /**
     * The same for a player in the world, after the game extracted its avatar state: cosmetics
     * unless hidden for that player, the nametag, and the armour the player hides.
     */
    public static void extract(AvatarRenderState state, AbstractClientPlayer player, float partialTicks) {
        boolean local = player == Minecraft.getInstance().player;
        if (hiddenFor(player)) {
            state.setData(RENDER_DATA, null);
            state.setData(CustomCapes.KEY, null);
            SkinLayers3D.extract(state);
        } else {
            // Walking stops an emote, as in renderData.
            boolean moving = Math.abs(player.getX() - player.xo) + Math.abs(player.getZ() - player.zo) > 0.01;
            extract(state, player.getUUID(), local, moving);
        }
        int hidden = Social.hiddenArmorFor(player.getUUID(), local);
        if ((hidden & Social.HIDE_HEAD) != 0) state.headEquipment = ItemStack.EMPTY;
        if ((hidden & Social.HIDE_CHEST) != 0) state.chestEquipment = ItemStack.EMPTY;
        if ((hidden & Social.HIDE_LEGS) != 0) state.legsEquipment = ItemStack.EMPTY;
        if ((hidden & Social.HIDE_FEET) != 0) state.feetEquipment = ItemStack.EMPTY;
        NametagRenderer.extract(player, state, partialTicks, local);
    }
}
