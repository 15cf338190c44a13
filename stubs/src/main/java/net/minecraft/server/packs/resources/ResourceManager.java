// Stand-in for the host game's resource manager (reached through Minecraft.getResourceManager()): only the members the mod calls, written from its callers.
// Resources are read from the class path under assets/<namespace>/<path>, where the mod's own assets are.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public InputStream open(Identifier id) throws IOException {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ResourceManager.class.getClassLoader();
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            // Unlike the game, a missing resource outside the minecraft namespace is also reported
            // once on standard error before the same FileNotFoundException is thrown.
            check(id, id.getPath());
            throw new FileNotFoundException(id.toString());
        }
        return in;
    }

    private static final Set<String> REPORTED = new HashSet<>();

    /**
     * Host side: whether assets/<namespace>/<path> of an id the game loads from resources is on the
     * class path; a missing one prints "[missing asset] <id>" to standard error, once per id. Ids of
     * the game's own namespace are not checked (its assets are the host's).
     */
    public static boolean check(Identifier id, String path) {
        if (id.getNamespace().equals("minecraft")) return true;
        if (loader().getResource("assets/" + id.getNamespace() + "/" + path) != null) return true;
        synchronized (REPORTED) {
            if (REPORTED.add(id.toString())) System.err.println("[missing asset] " + id);
        }
        return false;
    }

    /** Host side: a font's definition font/<path>.json and the bitmap files its providers name. */
    public static void checkFont(Identifier id) {
        if (id.getNamespace().equals("minecraft")) return;
        String path = "font/" + id.getPath() + ".json";
        if (!check(id, path)) return;
        for (JsonElement p : json(id.getNamespace(), path).getAsJsonArray("providers")) {
            JsonObject provider = p.getAsJsonObject();
            if (!provider.has("file")) continue;
            Identifier file = Identifier.parse(provider.get("file").getAsString());
            check(file, "textures/" + file.getPath());
        }
    }

    /** Host side: a sound event's entry in sounds.json and the sounds/<name>.ogg files it lists; gives whether they are streamed. */
    public static boolean checkSound(Identifier id) {
        if (id.getNamespace().equals("minecraft")) return false;
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "sounds.json");
        JsonObject events = check(file, "sounds.json") ? json(id.getNamespace(), "sounds.json") : new JsonObject();
        if (!events.has(id.getPath())) {
            check(id, "sounds.json#" + id.getPath());
            return false;
        }
        boolean stream = false;
        for (JsonElement s : events.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
            Identifier name = Identifier.parse(s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString());
            check(name, "sounds/" + name.getPath() + ".ogg");
            if (s.isJsonObject() && s.getAsJsonObject().has("stream")) stream |= s.getAsJsonObject().get("stream").getAsBoolean();
        }
        return stream;
    }

    /** Host side: assets/<namespace>/<path> read as a JSON object. */
    public static JsonObject json(String namespace, String path) {
        try (InputStream in = loader().getResourceAsStream("assets/" + namespace + "/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ResourceManager.class.getClassLoader();
    }
}
