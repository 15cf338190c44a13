// Stand-in for the mod's store API (cosmetic/Store: ranks, store, auth/start, auth/finish, account,
// heartbeat, store/buy, streak/claim, milestone/claim, shards/gift, rank/set). The real one is a billing
// service; this one is plain and answers unpaid: prices from a small file, every account has no shards,
// owns nothing and has no rank, and every buy, claim, gift and rank change is refused. It never grants anything.
// Sign-in cannot be confirmed with Mojang here: a serverId handed out by auth/start is accepted once,
// and the uuid is the offline-mode uuid of the name.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every request through handle: ranks, store and the two auth steps need no token, and
 * every other known route first needs a Bearer token from auth/finish (else 401), while unknown
 * routes get 404. auth/start adds a random 40-hex-digit serverId to a set and auth/finish removes
 * it, so each id signs in only once. Tokens and playtime are kept in memory only and are lost when
 * the process ends. The price list is re-read from disk on every store and store/buy call, so
 * edits to the prices file or the catalogue show without a restart.
 */
public class StoreServer {
    /** Price given to every catalogue id when there is no prices file. */
    public static final int DEFAULT_PRICE = 100;

    private final Path prices;
    private final Path catalog;
    private final Http http;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> serverIds = ConcurrentHashMap.newKeySet();
    /** token -> {uuid, name} */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> playtime = new ConcurrentHashMap<>();

    /**
     * @param prices  a text file with one "id price" a line ('#' starts a comment)
     * @param catalog the catalogue folder; without a prices file every id in its
     *                cosmetics/index.json and emotes/index.json costs {@link #DEFAULT_PRICE}
     */
    public StoreServer(Path prices, Path catalog) throws IOException {
        this.prices = prices;
        this.catalog = catalog;
        http = new Http("store", 0, this::handle);
    }

    /** Base URL: the mod appends the route. */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    /** The uuid a "Bearer <token>" header was issued for, or null. */
    public String uuidOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] who = tokens.get(authorization.substring(7));
        return who == null ? null : who[0];
    }

    private String[] signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = Http.route(exchange);
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject body = post ? Http.jsonBody(exchange) : null;
        switch (route) {
            case "ranks" -> {
                JsonObject answer = new JsonObject();
                answer.add("ranks", new JsonObject()); // nobody holds a rank here
                Http.json(exchange, 200, answer);
                return;
            }
            case "store" -> {
                JsonArray items = new JsonArray();
                prices().forEach((id, price) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("price", price);
                    items.add(item);
                });
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                Http.json(exchange, 200, answer);
                return;
            }
            case "auth/start" -> {
                byte[] id = new byte[20];
                random.nextBytes(id);
                String serverId = HexFormat.of().formatHex(id);
                serverIds.add(serverId);
                JsonObject answer = new JsonObject();
                answer.addProperty("serverId", serverId);
                Http.json(exchange, 200, answer);
                return;
            }
            case "auth/finish" -> {
                if (body == null || !body.has("name") || !body.has("serverId")) {
                    Http.json(exchange, 400, Http.error("bad request"));
                    return;
                }
                if (!serverIds.remove(body.get("serverId").getAsString())) {
                    Http.json(exchange, 401, Http.error("unknown or expired sign-in"));
                    return;
                }
                String name = body.get("name").getAsString();
                String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
                byte[] t = new byte[24];
                random.nextBytes(t);
                String token = HexFormat.of().formatHex(t);
                tokens.put(token, new String[]{uuid, name});
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                answer.addProperty("uuid", uuid);
                Http.json(exchange, 200, answer);
                return;
            }
            default -> {
            }
        }
        String[] who = signedIn(exchange);
        if (!Set.of("account", "heartbeat", "store/buy", "streak/claim", "milestone/claim", "shards/gift", "rank/set").contains(route)) {
            Http.notFound(exchange);
            return;
        }
        if (who == null) {
            Http.json(exchange, 401, Http.error("sign in first"));
            return;
        }
        switch (route) {
            case "account" -> Http.json(exchange, 200, account(who, playtime.getOrDefault(who[0], 0L)));
            case "heartbeat" -> Http.json(exchange, 200, account(who, playtime.merge(who[0], 60L, Long::sum)));
            case "store/buy" -> {
                if (body == null || !body.has("id")) {
                    Http.json(exchange, 400, Http.error("bad request"));
                } else if (!prices().containsKey(body.get("id").getAsString())) {
                    Http.json(exchange, 400, Http.error("not for sale"));
                } else {
                    Http.json(exchange, 400, Http.error("not enough shards"));
                }
            }
            case "streak/claim" -> Http.json(exchange, 400, Http.error("already claimed today"));
            case "milestone/claim" -> Http.json(exchange, 400, Http.error("not reached or already claimed"));
            case "shards/gift" -> {
                if (body == null || !body.has("name") || !body.has("amount") || body.get("amount").getAsInt() <= 0) {
                    Http.json(exchange, 400, Http.error("bad request"));
                } else {
                    Http.json(exchange, 400, Http.error("not enough shards"));
                }
            }
            default -> Http.json(exchange, 403, Http.error("devs only")); // rank/set
        }
    }

    /**
     * Unpaid: no shards, nothing owned, no rank, nothing to claim (today's bonus counts as taken, every
     * reward is 0), no milestones and no history; only the playtime counts the heartbeats (60 s each).
     */
    private static JsonObject account(String[] who, long seconds) {
        JsonObject a = new JsonObject();
        a.addProperty("uuid", who[0]);
        a.addProperty("name", who[1]);
        a.addProperty("shards", 0);
        a.add("owned", new JsonArray());
        a.addProperty("rank", "");
        a.addProperty("infinite", false);
        JsonObject streak = new JsonObject();
        streak.addProperty("day", 0);
        streak.addProperty("claimed", true);
        streak.addProperty("next", 86400 - System.currentTimeMillis() / 1000 % 86400);
        JsonArray rewards = new JsonArray();
        for (int i = 0; i < 7; i++) rewards.add(0);
        streak.add("rewards", rewards);
        a.add("streak", streak);
        a.addProperty("todayShards", 0);
        a.addProperty("step", 3600);
        a.addProperty("stepReward", 0);
        a.addProperty("credit", seconds % 3600);
        a.addProperty("playtime", seconds);
        a.add("milestones", new JsonArray());
        a.add("history", new JsonArray());
        return a;
    }

    /** The prices file, or every catalogue id at {@link #DEFAULT_PRICE}. */
    private Map<String, Integer> prices() throws IOException {
        Map<String, Integer> out = new LinkedHashMap<>();
        if (Files.isRegularFile(prices)) {
            for (String line : Files.readAllLines(prices, StandardCharsets.UTF_8)) {
                String l = line.contains("#") ? line.substring(0, line.indexOf('#')) : line;
                String[] parts = l.trim().split("\\s+");
                if (parts.length == 2 && parts[1].matches("\\d+")) out.put(parts[0], Integer.parseInt(parts[1]));
            }
            return out;
        }
        for (String index : new String[]{"cosmetics/index.json", "emotes/index.json"}) {
            Path file = catalog.resolve(index);
            if (!Files.isRegularFile(file)) continue;
            try {
                for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                        out.put(e.getAsJsonObject().get("id").getAsString(), DEFAULT_PRICE);
                    }
                }
            } catch (RuntimeException e) {
                System.err.println("[standin store] broken " + file + ": " + e);
            }
        }
        return out;
    }
}
