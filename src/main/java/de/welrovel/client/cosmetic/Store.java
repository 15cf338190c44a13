package de.welrovel.client.cosmetic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Client half of the Crime Client store.
 *
 * <p>Prices, the account and the shared rank list are fetched from the API off
 * the render thread and kept here. Prices, owned cosmetics and the session token
 * are also written to a config file so they are known before the first answer.
 */
public final class Store {
    /**
     * One file in the loader's config directory. save() rewrites it whole each time, so the token,
     * uuid, prices and owned list are always written together.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("crimeclient-account.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared client. Connecting may take up to 8 s, while request() gives each whole call 15
     * s.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .build();

    /** ~60 seconds at 20 ticks/s. */
    private static final int HEARTBEAT_TICKS = 20 * 60;
    /** ~5 minutes. */
    private static final int RANKS_TICKS = 20 * 60 * 5;

    /** Set during Fabric client gametests, where the network calls are skipped. */
    private static final boolean GAMETEST = System.getProperty("fabric.client.gametest") != null;

    /**
     * PRICES and OWNED are guarded by the Store class monitor. The synchronized static methods and
     * the synchronized(Store.class) blocks both use that same lock.
     */
    private static final Map<String, Integer> PRICES = new HashMap<>();
    private static final Set<String> OWNED = new HashSet<>();
    /**
     * Allows only one refresh thread at a time. It is cleared in that thread's finally block.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean();

    private static String token;          // server-issued session id
    private static String tokenUuid;      // the uuid it was issued for
    private static JsonObject account;    // last account answer
    private static long accountAt;
    private static String problem;
    private static int revision;          // bumped whenever the screen should redraw

    /**
     * Always replaced by a fresh immutable map and never changed in place, so readers on any
     * thread through this volatile field see a complete list.
     */
    private static volatile Map<UUID, String> ranks = Map.of();
    private static int rankTicks;
    /** {@code fabric.client.gametest} treats every player as wearing a rank. */
    private static boolean testEveryonePremium = true;

    private static int ticks;
    private static boolean loaded;

    private Store() {}

    public static int revision() {
        return revision;
    }

    /** Null until the first answer arrived. */
    public static JsonObject account() {
        return account;
    }

    /** When {@link #account} was last refreshed. */
    public static long accountAt() {
        return accountAt;
    }

    /** Non-null after a failed refresh ({@code "offline"} without a Mojang session). */
    public static String problem() {
        return problem;
    }

    public static boolean offline() {
        return "offline".equals(problem);
    }

    /** Wallet balance; 0 until the first answer arrived. */
    public static long shards() {
        return account == null ? 0 : account.get("shards").getAsLong();
    }

    /** Own rank, or "" for accounts without one. */
    public static String rank() {
        return account != null && account.has("rank") ? account.get("rank").getAsString() : "";
    }

    /** Unlimited shards: every price is affordable. */
    public static boolean infinite() {
        return account != null && account.has("infinite") && account.get("infinite").getAsBoolean();
    }

    /**
     * What the tab list and the store show for a player: the own rank comes from
     * the account, everyone else comes from the {@link #refreshRanks() shared list}.
     */
    public static String rankOf(UUID player) {
        Minecraft mc = Minecraft.getInstance();
        // The own account rank wins only when it is non-empty. An empty own rank still falls
        // through to the shared list.
        if (mc.player != null && mc.player.getUUID().equals(player) && !rank().isEmpty()) {
            return rank();
        }
        // The null check must come first, because the immutable map from Map.copyOf rejects null
        // keys on lookup.
        return player == null ? "" : ranks.getOrDefault(player, "");
    }

    /** Premium cosmetics stay on this player. */
    public static boolean premium(UUID player) {
        if (GAMETEST && testEveryonePremium) {
            return true;
        }
        return !rankOf(player).isEmpty();
    }

    /** Shown even when the list cannot be read: your own row is never empty. */
    public static boolean premiumSelf() {
        if (GAMETEST && testEveryonePremium) {
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        // The own account rank counts even while mc.player is null, for example in menus.
        return !rank().isEmpty()
                || mc.player != null && !rankOf(mc.player.getUUID()).isEmpty();
    }

    public static boolean canAfford(int price) {
        // The int price is widened to long. An unknown item prices at 0, so it is affordable at
        // any balance of 0 or more.
        return infinite() || shards() >= price;
    }

    /** 0 when the store has not been loaded yet, or the item is not for sale. */
    public static synchronized int price(String id) {
        return PRICES.getOrDefault(id, 0);
    }

    public static synchronized boolean owned(String id) {
        return OWNED.contains(id);
    }

    /** Priced items are locked until the account owns them; unpriced ones never are. */
    public static synchronized boolean locked(String id) {
        // Loading here means lock state reflects the saved prices and ownership before the first
        // network answer arrives. A null id is never locked.
        load();
        return id != null && PRICES.containsKey(id) && !OWNED.contains(id);
    }

    public static synchronized Map<String, Integer> prices() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new HashMap<>(PRICES);
    }

    public static void start() {
        load();
        // No requests to the live API during client gametests.
        if (System.getProperty("fabric.client.gametest") != null) {
            return;
        }
        refresh();
    }

    /** Drives the heartbeat and the shared rank list; both are cheap when idle. */
    public static void tick(Minecraft mc) {
        // This counter runs even without a world, so ranks stay current in menus. It fires every
        // 6000 ticks.
        if (++rankTicks >= RANKS_TICKS) {
            rankTicks = 0;
            refreshRanks();
        }
        // The heartbeat only runs while a world is open and a token is known.
        if (mc.level == null || token == null) {
            return;
        }
        // This counter only advances while a world is open and a token is known. It is not reset
        // on leaving, so it resumes where it stopped.
        if (++ticks >= HEARTBEAT_TICKS) {
            ticks = 0;
            post("heartbeat", null, null);
        }
    }

    /** Asks for prices and the account off the render thread. Safe to call often. */
    public static void refresh() {
        if (System.getProperty("fabric.client.gametest") != null) {
            return;
        }
        // A call made while a refresh is running is dropped, not queued.
        if (!BUSY.compareAndSet(false, true)) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                // Ranks and prices need no sign-in, so they are fetched first and still arrive
                // when sign-in fails.
                fetchRanks();
                fetchPrices();
                if (signIn()) {
                    JsonObject a = request("GET", "account", null, true);
                    if (a != null) {
                        Minecraft.getInstance().execute(() -> accept(a));
                    }
                }
            } finally {
                // Clearing the flag in finally matters: if any step throws, refresh() would
                // otherwise return early forever.
                BUSY.set(false);
            }
        }, "CrimeClient store");
        // Daemon threads, so a hanging request does not hold the JVM open on exit.
        thread.setDaemon(true);
        thread.start();
    }

    public static void claimStreak(Consumer<String> done) {
        post("streak/claim", null, done);
    }

    public static void claimMilestone(String id, Consumer<String> done) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        post("milestone/claim", body, done);
    }

    public static void buy(String id, Consumer<String> done) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        post("store/buy", body, done);
    }

    /** Asks the API to set a player's rank; the shared list is refreshed on success. */
    public static void setRank(String name, String rank, Consumer<String> done) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("rank", rank);
        // On success the rank list is pulled at once rather than after up to 5 minutes. done still
        // gets the error, which is null on success.
        post("rank/set", body, error -> {
            if (error == null) {
                refreshRanks();
            }
            if (done != null) {
                done.accept(error);
            }
        });
    }

    /** Pulls the shared ranks without the login the account refresh costs. */
    public static void refreshRanks() {
        if (GAMETEST) {
            return;
        }
        // There is no busy guard here: every call starts its own thread, and each finished fetch
        // replaces the whole map.
        Thread thread = new Thread(Store::fetchRanks, "CrimeClient ranks");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends shards to another player. */
    public static void gift(String name, int amount, Consumer<String> done) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("amount", amount);
        post("shards/gift", body, done);
    }

    /**
     * Runs a signed-in POST off-thread, applies the fresh account on the client
     * thread and hands the error (or null) to {@code done}.
     */
    private static void post(String route, JsonObject body, Consumer<String> done) {
        Thread thread = new Thread(() -> {
            String error;
            if (!signIn()) {
                // When offline, a fixed message is used. Otherwise the message is whatever signIn
                // left in problem.
                error = offline() ? "Nur mit Minecraft-Konto" : problem;
            } else {
                // One-element array used as an out parameter, because request() returns only the
                // JSON.
                String[] err = new String[1];
                JsonObject a = request("POST", route, body, true, err);
                error = a == null ? err[0] : null;
                if (a != null) {
                    Minecraft.getInstance().execute(() -> accept(a));
                }
            }
            if (done != null) {
                // error is assigned in two branches and so is not effectively final. The copy lets
                // the lambda capture it.
                String e = error;
                // done always runs on the client thread, so callbacks may touch the UI.
                Minecraft.getInstance().execute(() -> done.accept(e));
            }
        }, "CrimeClient store " + route);
        thread.setDaemon(true);
        thread.start();
    }

    private static void fetchRanks() {
        JsonObject answer = request("GET", "ranks", null, false);
        if (answer == null || !answer.has("ranks")) {
            return;
        }
        Map<UUID, String> next = new HashMap<>();
        // A key that is not a UUID is skipped on its own instead of discarding the whole list.
        for (Map.Entry<String, JsonElement> e : answer.getAsJsonObject("ranks").entrySet()) {
            try {
                next.put(UUID.fromString(e.getKey()), e.getValue().getAsString());
            } catch (IllegalArgumentException ignored) {
            }
        }
        ranks = Map.copyOf(next);
        Minecraft.getInstance().execute(() -> revision++);
    }

    private static void fetchPrices() {
        JsonObject store = request("GET", "store", null, false);
        if (store == null) {
            return;
        }
        synchronized (Store.class) {
            // The map is cleared first so items dropped from the store vanish. It is saved under
            // the same lock so the file matches the map.
            PRICES.clear();
            for (JsonElement e : store.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                PRICES.put(item.get("id").getAsString(), item.get("price").getAsInt());
            }
            save();
        }
        Minecraft.getInstance().execute(() -> revision++);
    }

    /** Session token, signing in first if needed; null when that fails. */
    public static String authToken() {
        // signIn can block on two API calls plus the Mojang join. Call this off the render thread.
        if (!signIn()) {
            return null;
        }
        synchronized (Store.class) {
            return token;
        }
    }

    /** Drops the token so the next call signs in again. */
    public static void forgetToken() {
        synchronized (Store.class) {
            token = null;
            save();
        }
    }

    /**
     * Mojang sign-in through the API: the API hands out a nonce, the client joins
     * its session with it, the API hands back a server-issued token for the same
     * uuid. Runs on the caller's thread.
     */
    private static boolean signIn() {
        Minecraft mc = Minecraft.getInstance();
        UUID profile = mc.getUser().getProfileId();
        synchronized (Store.class) {
            // A token is reused only if it was issued for the current profile. Switching accounts
            // forces a new sign-in.
            if (token != null && profile.toString().equals(tokenUuid)) {
                return true;
            }
            // Once known to be offline, no further sign-in is tried.
            if (offline()) {
                return false;
            }
        }

        // This call is unauthenticated, since no token exists yet.
        JsonObject start = request("POST", "auth/start", null, false);
        if (start == null) {
            problem = "API nicht erreichbar";
            return false;
        }
        String serverId = start.get("serverId").getAsString();
        try {
            // Registers serverId with Mojang's session service for this profile. The API checks
            // that join in auth/finish using the name.
            mc.services().sessionService().joinServer(profile, mc.getUser().getAccessToken(), serverId);
        } catch (Exception e) {
            // No Mojang session (singleplayer, offline launcher): the store is out of reach.
            WelroVelClient.LOGGER.info("Store sign-in not possible: {}", e.toString());
            problem = "offline";
            Minecraft.getInstance().execute(() -> revision++);
            return false;
        }

        JsonObject body = new JsonObject();
        body.addProperty("name", mc.getUser().getName());
        body.addProperty("serverId", serverId);
        String[] err = new String[1];
        JsonObject finish = request("POST", "auth/finish", body, false, err);
        if (finish == null) {
            problem = err[0];
            return false;
        }
        synchronized (Store.class) {
            // Token and uuid are set together under the lock, so the pair checked in signIn always
            // matches.
            token = finish.get("token").getAsString();
            tokenUuid = finish.get("uuid").getAsString();
            problem = null;
            // Persisted, so the next launch skips sign-in as long as the API still accepts the
            // token.
            save();
        }
        return true;
    }

    private static JsonObject request(String method, String route, JsonObject body, boolean auth) {
        return request(method, route, body, auth, new String[1]);
    }

    private static JsonObject request(String method, String route, JsonObject body, boolean auth, String[] error) {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(System.getProperty("crimeclient.store.url", "https://store.example/mod/api/") + route))
                    .timeout(Duration.ofSeconds(15));
            if (auth) {
                b.header("Authorization", "Bearer " + token);
            }
            if (method.equals("POST")) {
                b.header("Content-Type", "application/json");
                b.POST(HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body.toString()));
            } else {
                b.GET();
            }
            HttpResponse<String> response = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
            // The body is parsed before the status check so error answers can carry an "error"
            // field. A non-JSON body throws and ends up as "API nicht erreichbar".
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            if (response.statusCode() == 200) {
                return json;
            }
            // Only authenticated calls drop the token. A 401 from auth/finish leaves it alone.
            if (response.statusCode() == 401 && auth) {
                // Token rejected: sign in again next time.
                synchronized (Store.class) {
                    token = null;
                    save();
                }
            }
            // Known API messages are translated. Any other text falls to the default message in
            // german().
            error[0] = json.has("error") ? german(json.get("error").getAsString())
                    : "HTTP " + response.statusCode();
        } catch (IOException | RuntimeException e) {
            error[0] = "API nicht erreichbar";
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the calling thread.
            Thread.currentThread().interrupt();
            error[0] = "API nicht erreichbar";
        }
        // Null means failure, and error[0] then holds the message.
        return null;
    }

    /** Installs account data without network, for gametests and previews. */
    public static void testAccount(JsonObject a, Map<String, Integer> prices) {
        // Loading first matters: a lazy load() run later would merge saved prices into the
        // injected ones.
        load();
        synchronized (Store.class) {
            PRICES.clear();
            PRICES.putAll(prices);
        }
        accept(a);
    }

    /** Fills the shared rank list without network, for gametests and previews. */
    public static void testRanks(boolean everyone, Map<UUID, String> list) {
        testEveryonePremium = everyone;
        ranks = Map.copyOf(list);
    }

    public static synchronized void testReset() {
        PRICES.clear();
        OWNED.clear();
        account = null;
        // Leaves the token, the rank list and the loaded flag as they are.
        revision++;
    }

    /** The API answers in English; the client writes German text. */
    private static String german(String error) {
        return switch (error) {
            case "not enough shards" -> "Zu wenig Shards";
            case "already owned" -> "Schon gekauft";
            case "not for sale" -> "Nicht im Store";
            case "already claimed today" -> "Heute schon abgeholt";
            case "not reached or already claimed" -> "Noch nicht erreicht";
            case "unknown or expired sign-in", "Mojang did not confirm the sign-in",
                    "sign in first" -> "Anmeldung fehlgeschlagen";
            case "devs only" -> "Nur für Devs";
            case "player is a dev" -> "Das ist ein Dev";
            case "unknown player" -> "Spieler nicht gefunden";
            case "bad request" -> "Ungültige Eingabe";
            default -> "API nicht erreichbar";
        };
    }

    /**
     * Runs on the client thread: it is reached through execute(), or directly from testAccount.
     * OWNED is replaced by the account's list.
     */
    private static void accept(JsonObject a) {
        account = a;
        accountAt = System.currentTimeMillis();
        problem = null;
        synchronized (Store.class) {
            OWNED.clear();
            for (JsonElement e : a.getAsJsonArray("owned")) {
                OWNED.add(e.getAsString());
            }
            save();
        }
        revision++;
    }

    private static synchronized void load() {
        // loaded is set before reading, so a failed read is not retried. Entries parsed before an
        // exception stay in place.
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            if (!Files.exists(FILE)) {
                return;
            }
            JsonObject json = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            token = json.has("token") ? json.get("token").getAsString() : null;
            tokenUuid = json.has("uuid") ? json.get("uuid").getAsString() : null;
            if (json.has("prices")) {
                json.getAsJsonObject("prices").entrySet()
                        .forEach(e -> PRICES.put(e.getKey(), e.getValue().getAsInt()));
            }
            // A file written for another profile still supplies its token and prices. signIn then
            // ignores that token, because the uuid differs.
            if (json.has("owned") && tokenUuid != null
                    && tokenUuid.equals(Minecraft.getInstance().getUser().getProfileId().toString())) {
                // Ownership is only trusted for the account it was stored for.
                json.getAsJsonArray("owned").forEach(e -> OWNED.add(e.getAsString()));
            }
        } catch (Exception e) {
            WelroVelClient.LOGGER.warn("Could not read {}", FILE, e);
        }
    }

    /**
     * Every caller holds the Store lock while this reads PRICES, OWNED and the token.
     */
    private static void save() {
        JsonObject json = new JsonObject();
        // The uuid is written only alongside a token. After forgetToken the file has no uuid, so
        // load() ignores the stored owned list.
        if (token != null) {
            json.addProperty("token", token);
            json.addProperty("uuid", tokenUuid);
        }
        JsonObject prices = new JsonObject();
        PRICES.forEach(prices::addProperty);
        json.add("prices", prices);
        JsonArray owned = new JsonArray();
        OWNED.forEach(owned::add);
        json.add("owned", owned);
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not write {}", FILE, e);
        }
    }
}
