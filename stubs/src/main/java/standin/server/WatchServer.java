// Stand-in for the mod's watch-party service (crime/watch/WatchClient: GET parties?server=, POST create,
// update, end): keeps the parties of each Minecraft server key in memory. Posting needs a store sign-in
// token (Authorization: Bearer), which names the host; only the host may update or end a party.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Parties sit in one map from server key to party id, and the whole map is locked, so reads,
 * creates, updates and ends never interleave; all parties are lost on stop. GET parties lists a
 * key's parties along with the server clock. Posts need a uuid from the auth function (else 401)
 * and a JSON body (else 400). create needs a server key, mode, level, facing and two corners of
 * three numbers each; it drops the host's earlier party on that key and stores one with a random
 * 16-hex-digit id. update finds the id across all keys, and only the host may change it.
 */
public class WatchServer {
    private final Http http;
    private final Function<String, String> auth;
    private final SecureRandom random = new SecureRandom();
    /** server key -> party id -> party; guarded by itself. */
    private final Map<String, Map<String, Party>> servers = new LinkedHashMap<>();

    private static final class Party {
        String id, server, host, mode, level, facing;
        JsonArray corners;
        String url = "";
        boolean playing;
        long positionMs;
        long at;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("server", server);
            o.addProperty("host", host);
            o.addProperty("mode", mode);
            o.addProperty("level", level);
            o.add("corners", corners);
            o.addProperty("facing", facing);
            o.addProperty("url", url);
            o.addProperty("playing", playing);
            o.addProperty("position_ms", positionMs);
            o.addProperty("at", at);
            return o;
        }
    }

    /** @param auth gives the player uuid for an Authorization header, or null when it is not signed in */
    public WatchServer(Function<String, String> auth) throws IOException {
        this.auth = auth;
        http = new Http("watch", 0, this::handle);
    }

    /** Base URL: the mod appends the route. */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = Http.route(exchange);
        if (route.equals("parties") && exchange.getRequestMethod().equals("GET")) {
            String server = Http.query(exchange).getOrDefault("server", "");
            JsonArray list = new JsonArray();
            synchronized (servers) {
                servers.getOrDefault(server, Map.of()).values().forEach(p -> list.add(p.json()));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("now", System.currentTimeMillis());
            answer.add("parties", list);
            Http.json(exchange, 200, answer);
            return;
        }
        if (!exchange.getRequestMethod().equals("POST") || !(route.equals("create") || route.equals("update") || route.equals("end"))) {
            Http.notFound(exchange);
            return;
        }
        String host = auth.apply(exchange.getRequestHeaders().getFirst("Authorization"));
        if (host == null) {
            Http.json(exchange, 401, Http.error("sign in first"));
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        if (body == null) {
            Http.json(exchange, 400, Http.error("bad request"));
            return;
        }
        synchronized (servers) {
            if (route.equals("create")) {
                create(exchange, host, body);
                return;
            }
            Party p = body.has("id") ? find(body.get("id").getAsString()) : null;
            if (p == null) {
                Http.json(exchange, 404, Http.error("no such party"));
                return;
            }
            if (route.equals("end")) {
                if (!p.host.equals(host)) {
                    Http.json(exchange, 403, Http.error("only the host can end the party"));
                    return;
                }
                servers.get(p.server).remove(p.id);
                Http.json(exchange, 200, new JsonObject());
                return;
            }
            if (!p.host.equals(host)) {
                Http.json(exchange, 403, Http.error("only the host controls the party"));
                return;
            }
            String url = body.has("url") ? body.get("url").getAsString() : "";
            if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                Http.json(exchange, 400, Http.error("only http(s) video links"));
                return;
            }
            p.url = url;
            p.playing = !url.isEmpty() && body.has("playing") && body.get("playing").getAsBoolean();
            p.positionMs = body.has("position_ms") ? Math.max(0, body.get("position_ms").getAsLong()) : 0;
            p.at = System.currentTimeMillis();
            JsonObject answer = new JsonObject();
            answer.add("party", p.json());
            Http.json(exchange, 200, answer);
        }
    }

    private void create(HttpExchange exchange, String host, JsonObject body) throws IOException {
        String server = string(body, "server");
        String mode = string(body, "mode");
        JsonArray corners = body.has("corners") && body.get("corners").isJsonArray() ? body.getAsJsonArray("corners") : null;
        if (server == null || server.isEmpty() || mode == null || !validCorners(corners)
                || string(body, "level") == null || string(body, "facing") == null) {
            Http.json(exchange, 400, Http.error("bad request"));
            return;
        }
        Map<String, Party> parties = servers.computeIfAbsent(server, k -> new LinkedHashMap<>());
        // one party per host and server: a new screen replaces the host's old one
        parties.values().removeIf(p -> p.host.equals(host));
        Party p = new Party();
        byte[] id = new byte[8];
        random.nextBytes(id);
        p.id = HexFormat.of().formatHex(id);
        p.server = server;
        p.host = host;
        p.mode = mode;
        p.level = string(body, "level");
        p.facing = string(body, "facing");
        p.corners = corners;
        p.at = System.currentTimeMillis();
        parties.put(p.id, p);
        JsonObject answer = new JsonObject();
        answer.add("party", p.json());
        Http.json(exchange, 200, answer);
    }

    private Party find(String id) {
        for (Map<String, Party> parties : servers.values()) {
            if (parties.containsKey(id)) return parties.get(id);
        }
        return null;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : null;
    }

    private static boolean validCorners(JsonArray corners) {
        if (corners == null || corners.size() != 2) return false;
        for (JsonElement c : corners) {
            if (!c.isJsonArray() || c.getAsJsonArray().size() != 3) return false;
            for (JsonElement n : c.getAsJsonArray()) {
                if (!n.isJsonPrimitive() || !n.getAsJsonPrimitive().isNumber()) return false;
            }
        }
        return true;
    }
}
