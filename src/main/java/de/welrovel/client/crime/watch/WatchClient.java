/*
 * Keeps a snapshot of the watch parties on the current multiplayer server and sends the host's
 * edits. start runs a loop on Watch.EXECUTOR that calls fetch every two seconds. fetch converts
 * the service's time anchors to local time and publishes new parties and hosted values only when
 * the list text changed, then schedules Watch.onParties on the client thread. post sends a change
 * and fetches at once, so its callback sees the new list. A generation counter, bumped by stop,
 * ties every loop and answer to one connection.
 */
package de.welrovel.client.crime.watch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.cosmetic.Store;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.jspecify.annotations.Nullable;

/**
 * Client of the watch party service: while connected to a multiplayer server it polls that server's
 * party list and posts the host's changes (create, update, end), signed in with the store token.
 */
public final class WatchClient {
    /**
     * A system property can replace the base address; routes are appended directly, so it must end
     * with a slash.
     */
    private static final String API = System.getProperty("crimeclient.watch.url", "https://store.example/mod/api/watch/");
    /** Time between two polls of the party list. */
    private static final long POLL_MS = 2000;

    /**
     * One shared client; its 8 s connect timeout is separate from the 15 s timeout of each
     * request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

    /** Bumped by start and stop, so a poll loop or answer of an earlier connection is dropped. */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /** Key of the current server, null outside multiplayer. */
    private static volatile @Nullable String server;
    /** Whether the last poll was answered. */
    private static volatile boolean reachable;
    /** Always replaced whole, never changed in place. */
    private static volatile Map<String, Party> parties = Map.of();
    /**
     * The party whose host field equals this player's profile id, or null.
     */
    private static volatile @Nullable Party hosted;
    /** The list as last applied, to see whether it changed. */
    private static String lastList;

    /** One party of the server; {@code playback} is null while nothing plays. */
    public record Party(String id, boolean screen, int[][] corners, String level, String facing, @Nullable Playback playback) {}

    private WatchClient() {}

    /** On joining a world: starts polling the party list of its server. Singleplayer has no service. */
    public static void start() {
        // stop bumps the generation, which ends any earlier loop before the new one starts.
        stop();
        Minecraft mc = Minecraft.getInstance();
        ServerData data = mc.getCurrentServer();
        // Without server data, or when the server is integrated, no loop starts and server stays
        // null, so online is false.
        if (data == null || mc.hasSingleplayerServer()) {
            return;
        }
        String key = data.ip.trim().toLowerCase(Locale.ROOT);
        server = key;
        // Read after stop's increment, so this loop runs until the next start or stop.
        int generation = GENERATION.get();
        Watch.EXECUTOR.execute(() -> {
            // The generation is checked only between polls, so a stopped loop may run one last
            // fetch, which fetch then discards.
            while (GENERATION.get() == generation) {
                fetch(generation, key);
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /** On leaving: stops polling and forgets the parties. */
    public static synchronized void stop() {
        // Synchronized like fetch's apply block, so a fetch in flight cannot publish parties after
        // this reset.
        GENERATION.incrementAndGet();
        server = null;
        reachable = false;
        parties = Map.of();
        hosted = null;
        lastList = null;
    }

    /** Screens are shared only while the service answers for a multiplayer server. */
    public static boolean online() {
        // False after stop and before the first answered poll, even on a server.
        return server != null && reachable;
    }

    public static @Nullable String serverKey() {
        return server;
    }

    public static Map<String, Party> parties() {
        return parties;
    }

    /** The party this player hosts, if any. */
    public static @Nullable Party hosted() {
        return hosted;
    }

    /**
     * Posts a change off the client thread; {@code done} gets null or the service's error text on the
     * client thread, after a successful change is already in the party list.
     */
    public static void post(String route, JsonObject body, @Nullable Consumer<@Nullable String> done) {
        // Generation and server are captured on the calling thread, so a post made before leaving
        // cannot refresh a later connection.
        int generation = GENERATION.get();
        String key = server;
        Watch.EXECUTOR.execute(() -> {
            String error = send(route, body);
            // The fetch right after a success applies the change before done runs; fetch drops it
            // if the connection changed.
            if (error == null && key != null) {
                fetch(generation, key);
            }
            if (done != null) {
                Minecraft.getInstance().execute(() -> done.accept(error));
            }
        });
    }

    private static @Nullable String send(String route, JsonObject body) {
        // Without a token no request is sent; the error text follows the store's sign-in state.
        String token = Store.authToken();
        if (token == null) {
            // The same texts the store shows for a failed sign-in.
            return Store.offline() ? "Nur mit Minecraft-Konto" : Store.problem() != null ? Store.problem() : "Anmeldung fehlgeschlagen";
        }
        try {
            HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(API + route))
                    .timeout(Duration.ofSeconds(15))
                    .header("Authorization", "Bearer " + token)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                return null;
            }
            if (response.statusCode() == 401) {
                // Token rejected: the next post signs in again.
                Store.forgetToken();
            }
            // Error bodies are parsed as JSON; a body that is not JSON throws inside the try and
            // is reported as unreachable.
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            return json.has("error") ? json.get("error").getAsString() : "HTTP " + response.statusCode();
        } catch (IOException | RuntimeException e) {
            return "API nicht erreichbar";
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the executor thread.
            Thread.currentThread().interrupt();
            return "API nicht erreichbar";
        }
    }

    /** Reads the party list; a changed list is applied and handed to {@link Watch#onParties()} on the client thread. */
    private static void fetch(int generation, String key) {
        try {
            HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(API + "parties?server="
                            + URLEncoder.encode(key, StandardCharsets.UTF_8)))
                    .timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofString());
            // Non-200 answers are handled like network errors below.
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode());
            }
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            // Local clock minus the service's, so time anchors become local times.
            long offset = System.currentTimeMillis() - json.get("now").getAsLong();
            JsonArray list = json.getAsJsonArray("parties");
            String me = Minecraft.getInstance().getUser().getProfileId().toString();
            synchronized (WatchClient.class) {
                // Checked under the lock so stop cannot run between this check and the publish.
                if (generation != GENERATION.get()) {
                    return;
                }
                // Set even when the list is unchanged.
                reachable = true;
                // Compared as JSON text; identical text skips the rebuild and the onParties call.
                if (list.toString().equals(lastList)) {
                    return;
                }
                lastList = list.toString();
                Map<String, Party> next = new LinkedHashMap<>();
                Party own = null;
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Party p = party(o, offset);
                    next.put(p.id(), p);
                    // If several parties name this player as host, the last one wins.
                    if (o.has("host") && me.equals(o.get("host").getAsString())) {
                        own = p;
                    }
                }
                // A new unmodifiable map replaces the old one, so readers on other threads see one
                // whole list or the other.
                parties = Collections.unmodifiableMap(next);
                hosted = own;
            }
            Minecraft.getInstance().execute(Watch::onParties);
        } catch (Exception e) {
            // A failed answer of an earlier connection is dropped as well.
            if (generation != GENERATION.get()) {
                return;
            }
            // Logged only on the change from reachable to unreachable, so an outage logs once
            // until the service answers again.
            if (reachable) {
                WelroVelClient.LOGGER.info("Watch party service not reachable: {}", e.toString());
            }
            reachable = false;
        }
    }

    private static Party party(JsonObject o, long offset) {
        String url = string(o, "url");
        // A missing or empty url means nothing plays; missing playing and position mean paused at
        // 0, and a missing at becomes local now once offset is added back.
        Playback playback = url == null || url.isEmpty() ? null : new Playback(url,
                o.has("playing") && o.get("playing").getAsBoolean(),
                o.has("position_ms") ? o.get("position_ms").getAsLong() : 0,
                (o.has("at") ? o.get("at").getAsLong() : System.currentTimeMillis() - offset) + offset);
        // id is required; an entry without it throws and fails the whole fetch.
        return new Party(o.get("id").getAsString(), "screen".equals(string(o, "mode")), corners(o),
                string(o, "level"), string(o, "facing"), playback);
    }

    /** Two corners of three block coordinates each, or null when the entry has none. */
    private static int @Nullable [][] corners(JsonObject o) {
        // Anything but an array of exactly two entries gives null.
        if (!o.has("corners") || !o.get("corners").isJsonArray() || o.getAsJsonArray("corners").size() != 2) {
            return null;
        }
        int[][] out = new int[2][3];
        for (int i = 0; i < 2; i++) {
            JsonArray c = o.getAsJsonArray("corners").get(i).getAsJsonArray();
            // Every corner needs three numbers, or the whole field becomes null.
            if (c.size() != 3) {
                return null;
            }
            for (int j = 0; j < 3; j++) {
                out[i][j] = c.get(j).getAsInt();
            }
        }
        return out;
    }

    private static @Nullable String string(JsonObject o, String key) {
        // A JSON null counts as absent.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
