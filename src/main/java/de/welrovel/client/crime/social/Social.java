package de.welrovel.client.crime.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.WelroVelClient;
import de.welrovel.client.cosmetic.CustomCapes;
import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.module.Modules;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * CrimeClient's client-to-client features: nametag styles, Spotify status, hidden armor,
 * custom capes and skins, and a local friend list.
 *
 * <p>The data travels as {@code ;x.<name>=<value>} fields appended to the cosmetic
 * selection ({@link #extras()}) and is read back per player by {@link #parse}.</p>
 */
public final class Social {
    /** {@code x.ha} bitmask: which armor slots to hide. */
    public static final int HIDE_HEAD = 1, HIDE_CHEST = 2, HIDE_LEGS = 4, HIDE_FEET = 8;

    /** Who's allowed to see my Spotify status ({@code x.vis}) */
    public static final int VIS_ALL = 0, VIS_FRIENDS = 1, VIS_NOBODY = 2;

    /** Longest friend list we'll send */
    private static final int MAX_FRIEND_TAGS = 40;

    /** Minimum time between two syncs. */
    private static final long MIN_SYNC_MS = 2000L;

    /** Everything another player's client tells us about them */
    public record Profile(Spotify.Track track, NametagStyle style, int visibility, Set<String> friendTags, int hiddenArmor) {
        /**
         * Stands in for any player we hold no payload for: a vanilla tag, a status visible to all,
         * no friend tags and no armor hidden.
         */
        static final Profile EMPTY = new Profile(Spotify.Track.NONE, NametagStyle.VANILLA, VIS_ALL, Set.of(), 0);
    }

    private static final Path FRIENDS_FILE = FabricLoader.getInstance().getConfigDir().resolve("crimeclient-friends.json");

    /** Profiles of the other players using the client */
    private static final Map<UUID, Profile> REMOTE = new ConcurrentHashMap<>();

    /** Friends by UUID, with their names */
    private static final Map<UUID, String> FRIENDS = new LinkedHashMap<>();

    /** Set when something we send changed and we need to push it now */
    private static volatile boolean dirty;

    /** The payload we last sent, so we only re-send when it has actually changed. */
    private static String lastSent = "";

    /** When we last sent it; syncs are never closer together than {@link #MIN_SYNC_MS}. */
    private static long lastSyncMs;

    /**
     * Counts tick() calls, so that every tenth call checks for changes even when nothing marked us
     * dirty.
     */
    private static int tick;

    private Social() {
    }

    public static void markDirty() {
        dirty = true;
    }

    /** The style we advertise on our own tag, vanilla unless the module is on and we're premium. */
    public static NametagStyle myStyle() {
        if (Modules.nametag == null || !Modules.nametag.enabled() || !Store.premiumSelf()) return NametagStyle.VANILLA;
        return withMyRank(configuredStyle());
    }

    /**
     * Effect 15 is reserved for the dev rank; anyone else gets effect 0 instead.
     */
    public static NametagStyle withMyRank(NametagStyle style) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, as in menus, the store's own rank is used; in game it is the rank the
        // store holds for our UUID.
        String rank = mc.player == null ? Store.rank() : Store.rankOf(mc.player.getUUID());
        return style.effect() == NametagStyle.GLITCH && !"dev".equals(rank) ? style.withEffect(0) : style;
    }

    /** The style exactly as configured, with no rank requirements applied. */
    public static NametagStyle configuredStyle() {
        return new NametagStyle(
                Modules.nametagColor.index(), Modules.nametagGradient.index(),
                Modules.nametagSpeed.getInt(), Modules.nametagBadge.index(),
                Modules.nametagBold.get(), Modules.nametagItalic.get(),
                Modules.nametagUnderline.get(), 0, Modules.nametagGlow.get(), 0,
                Modules.nametagAura.index(), Modules.nametagSymbol.index(),
                Modules.nametagBob.get(), Modules.nametagLit.get(),
                Modules.nametagEffect.index());
    }

    /** The track we show for ourselves, or none when hidden, disabled, or paused with paused tracks not shown. */
    public static Spotify.Track myTrack() {
        if (Modules.spotify == null || !Modules.spotify.enabled() || Modules.spotifyVisibility.index() == VIS_NOBODY)
            return Spotify.Track.NONE;
        Spotify.Track t = Spotify.current();
        // A paused track is sent only when spotifyPause is set to something other than its first
        // choice; an empty reading is never sent.
        if (t.isEmpty() || !t.playing() && Modules.spotifyPause.index() == 0) return Spotify.Track.NONE;
        return t;
    }

    public static int myHiddenArmor() {
        if (Modules.hideArmor == null || !Modules.hideArmor.enabled()) return 0;
        // Each enabled piece adds its bit, so hiding helmet and boots gives 1 | 8 = 9.
        return (Modules.hideHelmet.get() ? HIDE_HEAD : 0) | (Modules.hideChestplate.get() ? HIDE_CHEST : 0)
                | (Modules.hideLeggings.get() ? HIDE_LEGS : 0) | (Modules.hideBoots.get() ? HIDE_FEET : 0);
    }

    /** The armor slots to hide on {@code player}, honouring our own settings for other players. */
    public static int hiddenArmorFor(UUID player, boolean local) {
        if (local) return myHiddenArmor();
        // When othersCosmetics isn't registered, this check is skipped and the player's advertised
        // mask is used as it is.
        if (Modules.othersCosmetics != null && (!Modules.othersCosmetics.enabled() || !Modules.othersHideArmor.get())) return 0;
        return profile(player).hiddenArmor();
    }

    /** The {@code x.*} fields for our own payload, empty string when there are none */
    public static String extras() {
        StringBuilder sb = new StringBuilder();

        NametagStyle style = myStyle();
        // URL-encoded so that a ';' or '=' in the written style can't split or end the field.
        if (!style.isVanilla()) sb.append(";x.nt=").append(enc(style.write()));

        int armor = myHiddenArmor();
        if (armor != 0) sb.append(";x.ha=").append(armor);

        // The custom cape is only sent while it is the selected cape.
        String cape = CustomCapes.ownHash();
        if (cape != null && "custom_cape".equals(CosmeticsConfig.selection().get(Slot.CAPE))) sb.append(";x.cc=").append(cape);

        // The custom skin travels as its hash, plus a flag for the slim model.
        CustomSkins.Choice skin = CustomSkins.own();
        if (skin != null) {
            sb.append(";x.sk=").append(skin.hash());
            if (skin.slim()) sb.append(";x.sm=1");
        }

        Spotify.Track t = myTrack();
        if (!t.isEmpty()) {
            // progress travels with us, so whoever joins our song a minute in sees the bar a minute in.
            sb.append(";x.sp=").append(enc(
                    t.title() + '\u001f' + t.artist() + '\u001f' +
                            (t.playing() ? 1 : 0) + '\u001f' +
                            t.length() + '\u001f' + (t.playing() ? t.start() : t.held())));

            int vis = Modules.spotifyVisibility.index();
            sb.append(";x.vis=").append(vis);
            if (vis == VIS_FRIENDS) {
                loadFriends();
                StringBuilder tags = new StringBuilder();
                int n = 0;
                for (UUID f : FRIENDS.keySet()) {
                    // The count is checked before appending, so at most MAX_FRIEND_TAGS tags are
                    // sent and the rest of the list is dropped.
                    if (n++ >= MAX_FRIEND_TAGS) break;
                    if (!tags.isEmpty()) tags.append('.');
                    // Tags are 8 hex characters, so '.' can join them safely, for example
                    // "1a2b3c4d.5e6f7a8b".
                    tags.append(tag(f));
                }
                sb.append(";x.fr=").append(tags);
            }
        }
        return sb.toString();
    }

    /** Re-syncs the cosmetic selection when our extras have changed. */
    public static void tick(Minecraft mc) {
        // Returns when there is no player, or when this isn't a tenth call and nothing is dirty.
        if (mc.player == null || ++tick % 10 != 0 && !dirty) return;

        long now = System.currentTimeMillis();
        // Returns with dirty still set, so a change that arrives within the interval goes out on a
        // later tick.
        if (now - lastSyncMs < MIN_SYNC_MS) return;
        String extras = extras();
        if (!extras.equals(lastSent)) {
            lastSent = extras;
            // Only an actual send starts a new interval; a tick that finds nothing changed does
            // not.
            lastSyncMs = now;
            CosmeticsState.syncSelection();
        }
        dirty = false;
    }

    /** Forget what's "sent", so the next {@link #tick} re-sends us.*/
    public static void resetSent() {
        lastSent = "";
    }

    /** Read one player's selection; an empty one removes them. */
    public static void parse(UUID player, String selection) {
        // An empty selection drops the player's profile along with their remote cape and skin.
        if (selection.isEmpty()) {
            REMOTE.remove(player);
            CustomCapes.setRemote(player, null);
            CustomSkins.setRemote(player, null, false);
            return;
        }

        Spotify.Track track = Spotify.Track.NONE;
        NametagStyle style = NametagStyle.VANILLA;
        int vis = VIS_ALL;
        Set<String> tags = Set.of();
        String cape = null, skin = null;
        boolean slim = false;
        int armor = 0;

        for (String part : selection.split(";")) {
            int eq = part.indexOf('=');
            // Skips parts without '=' or with an empty key, and every field outside the x.
            // namespace.
            if (eq <= 0 || !part.startsWith("x.")) continue;
            String key = part.substring(0, eq), value = part.substring(eq + 1);
            try {
                switch (key) {
                    // %1F
                    case "x.sp" -> {
                        // A limit of -1 keeps trailing empty fields, so an empty artist still
                        // counts as a field.
                        String[] f = dec(value).split("\u001F", -1);
                        if (f.length >= 5 && !f[0].isEmpty()) {
                            // Progress arrives as a moment, not a number, so the bar doesn't depend
                            // on how fresh either message is.
                            boolean playing = f[2].equals("1");
                            // While playing, this is the start moment in epoch ms; while paused it
                            // is the held position, cut to a non-negative int.
                            long at = Long.parseLong(f[4]);
                            track = new Spotify.Track(clip(f[0]), clip(f[1]), playing,
                                    Math.max(0, Integer.parseInt(f[3])),
                                    playing ? at : 0, playing ? 0 : (int) Math.max(0, at));
                        } else if (f.length >= 3 && !f[0].isEmpty()) {
                            track = new Spotify.Track(clip(f[0]), clip(f[1]), f[2].equals("1"));
                        }
                    }
                    case "x.nt" -> style = NametagStyle.read(dec(value));
                    case "x.vis" -> vis = Integer.parseInt(value);
                    // Set.of rejects duplicate tags; the exception is caught and the friend list
                    // stays empty.
                    case "x.fr" -> tags = Set.of(value.split("\\."));
                    case "x.cc" -> cape = value;
                    case "x.sk" -> skin = value;
                    case "x.sm" -> slim = value.equals("1");
                    // Only the four HIDE_* bits are kept.
                    case "x.ha" -> armor = Integer.parseInt(value) & 0xF;
                    default -> {
                    }
                }
            } catch (RuntimeException ignored) {
                // One malformed field shouldn't cost us the rest of the payload.
            }
        }

        // The profile is rebuilt in full, so any field missing from this payload falls back to its
        // default.
        REMOTE.put(player, new Profile(track, style, vis, tags, armor));
        CustomCapes.setRemote(player, cape);
        CustomSkins.setRemote(player, skin, slim);
    }

    /** Drop everyone, and clear our own last sent payload so the next tick sends it again. */
    public static void clear() {
        REMOTE.clear();
        CustomCapes.clearRemote();
        CustomSkins.clearRemote();
        lastSent = "";
    }

    public static boolean usesClient(UUID player) {
        return REMOTE.containsKey(player);
    }

    public static Profile profile(UUID player) {
        return REMOTE.getOrDefault(player, Profile.EMPTY);
    }

    /** What's showing (if anything) for {@code player}, after visibility and my opt-in */
    public static Spotify.Track trackFor(UUID player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player)) return myTrack();
        if (Modules.spotify == null || !Modules.spotifyOthers.get() || !Modules.othersNametags.enabled()) return Spotify.Track.NONE;
        Profile p = profile(player);
        if (p.visibility() == VIS_NOBODY) return Spotify.Track.NONE;
        // Friends-only means our own 8-character tag must be in their list; without a player
        // nothing is shown.
        if (p.visibility() == VIS_FRIENDS && (mc.player == null || !p.friendTags().contains(tag(mc.player.getUUID())))) return Spotify.Track.NONE;
        return p.track();
    }

    /**
     * The style we'll draw for a player: vanilla when other players' nametags are off
     * or the player isn't premium.
     */
    public static NametagStyle styleFor(UUID player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player)) return myStyle();
        // Reads as (othersNametags is registered and turned off) or (the player isn't premium).
        if (Modules.othersNametags != null && !Modules.othersNametags.enabled() || !Store.premium(player)) return NametagStyle.VANILLA;
        // They advertise the style themselves, so apply the same rank rule to the
        // copy we show, using the rank the store knows for them.
        NametagStyle style = profile(player).style();
        return style.effect() == NametagStyle.GLITCH && !"dev".equals(Store.rankOf(player)) ? style.withEffect(0) : style;
    }

    public static boolean isFriend(UUID player) {
        loadFriends();
        return FRIENDS.containsKey(player);
    }

    public static void toggleFriend(UUID player, String name) {
        loadFriends();
        // A null from remove means the player wasn't a friend, so they are added.
        if (FRIENDS.remove(player) == null) FRIENDS.put(player, name);
        saveFriends();
        // The friend list is part of x.fr, so the payload has to go out again.
        markDirty();
    }

    public static Map<UUID, String> friends() {
        loadFriends();
        // This is the live map, so changes made through it are neither saved nor synced.
        return FRIENDS;
    }

    private static String tag(UUID id) {
        // Takes the first 8 hex digits, so "123e4567-e89b-…" becomes "123e4567".
        return id.toString().replace("-", "").substring(0, 8);
    }

    private static void loadFriends() {
        if (friendsLoaded) return;
        // The flag is set before reading, so a failed read isn't retried; the list stays as far as
        // it got, and the next save writes that.
        friendsLoaded = true;
        if (!Files.exists(FRIENDS_FILE)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(FRIENDS_FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : json.keySet()) FRIENDS.put(UUID.fromString(key), json.get(key).getAsString());
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not read {}", FRIENDS_FILE, e);
        }
    }

    private static void saveFriends() {
        JsonObject json = new JsonObject();
        FRIENDS.forEach((id, name) -> json.addProperty(id.toString(), name));
        try {
            Files.createDirectories(FRIENDS_FILE.getParent());
            Files.writeString(FRIENDS_FILE, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not write {}", FRIENDS_FILE, e);
        }
    }

    private static boolean friendsLoaded;

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String clip(String s) {
        // Received strings are cut to 48 characters, with no ellipsis.
        return s.length() > 48 ? s.substring(0, 48) : s;
    }
}
