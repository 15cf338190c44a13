// Stand-in for the Modrinth API as compat/ModrinthInstaller uses it (GET project/<id>/version?loaders=&game_versions=,
// GET version/<id>, GET project/<id>, and the file URLs it hands out): serves the jars a folder holds.
// A jar in a subfolder belongs to the project named like the subfolder; a jar directly in the folder to the
// project named by its fabric.mod.json id. Each jar is one version (newest file first), with its SHA-1 and
// SHA-512; "depends" entries naming another project of the folder become required dependencies, and an exact
// "minecraft" dependency becomes its game versions (none means any).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ModrinthServer {
    private final Path folder;
    private final Http http;

    /** One jar: the project it belongs to, its fabric.mod.json (or null) and its digests. */
    private record Jar(String project, Path file, JsonObject meta, String sha1, String sha512, long modified) {
        String versionId() {
            return sha512.substring(0, 16);
        }
    }

    public ModrinthServer(Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder);
        http = new Http("modrinth", 0, this::handle);
    }

    /** Base URL in place of https://api.modrinth.com/v2/ */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] p = Http.route(exchange).split("/");
        Map<String, List<Jar>> projects = scan();
        if (p.length == 3 && p[0].equals("project") && p[2].equals("version")) {
            List<Jar> jars = projects.get(p[1]);
            if (jars == null) {
                Http.notFound(exchange);
                return;
            }
            Map<String, String> q = Http.query(exchange);
            Set<String> loaders = list(q.get("loaders"));
            Set<String> games = list(q.get("game_versions"));
            JsonArray out = new JsonArray();
            for (Jar jar : jars) {
                JsonObject v = version(jar, projects);
                if (loaders != null && !intersects(v.getAsJsonArray("loaders"), loaders)) continue;
                if (games != null && !v.getAsJsonArray("game_versions").isEmpty()
                        && !intersects(v.getAsJsonArray("game_versions"), games)) continue;
                out.add(v);
            }
            Http.json(exchange, 200, out);
        } else if (p.length == 2 && p[0].equals("project")) {
            if (!projects.containsKey(p[1])) {
                Http.notFound(exchange);
                return;
            }
            JsonObject project = new JsonObject();
            project.addProperty("id", p[1]);
            project.addProperty("slug", p[1]);
            project.addProperty("title", p[1]);
            Http.json(exchange, 200, project);
        } else if (p.length == 2 && p[0].equals("version")) {
            for (List<Jar> jars : projects.values()) {
                for (Jar jar : jars) {
                    if (jar.versionId().equals(p[1])) {
                        Http.json(exchange, 200, version(jar, projects));
                        return;
                    }
                }
            }
            Http.notFound(exchange);
        } else if (p.length == 3 && p[0].equals("file")) {
            for (Jar jar : projects.getOrDefault(p[1], List.of())) {
                if (jar.file().getFileName().toString().equals(p[2])) {
                    Http.file(exchange, "application/java-archive", jar.file());
                    return;
                }
            }
            Http.notFound(exchange);
        } else {
            Http.notFound(exchange);
        }
    }

    private JsonObject version(Jar jar, Map<String, List<Jar>> projects) throws IOException {
        JsonObject v = new JsonObject();
        v.addProperty("id", jar.versionId());
        v.addProperty("project_id", jar.project());
        String name = jar.file().getFileName().toString();
        v.addProperty("name", name);
        v.addProperty("version_number", jar.meta() != null && jar.meta().has("version")
                ? jar.meta().get("version").getAsString() : name.replaceAll("\\.jar$", ""));
        JsonArray loaders = new JsonArray();
        if (jar.meta() != null) loaders.add("fabric");
        v.add("loaders", loaders);
        JsonArray games = new JsonArray();
        JsonObject depends = jar.meta() != null && jar.meta().has("depends") && jar.meta().get("depends").isJsonObject()
                ? jar.meta().getAsJsonObject("depends") : new JsonObject();
        if (depends.has("minecraft")) {
            JsonElement mc = depends.get("minecraft");
            for (JsonElement e : mc.isJsonArray() ? mc.getAsJsonArray() : List.of(mc)) {
                if (e.isJsonPrimitive() && e.getAsString().matches("[0-9][0-9A-Za-z.\\-]*")) games.add(e.getAsString());
            }
        }
        v.add("game_versions", games);
        JsonArray files = new JsonArray();
        JsonObject file = new JsonObject();
        file.addProperty("url", http.url() + "file/" + jar.project() + "/" + name);
        file.addProperty("filename", name);
        file.addProperty("primary", true);
        file.addProperty("size", Files.size(jar.file()));
        JsonObject hashes = new JsonObject();
        hashes.addProperty("sha1", jar.sha1());
        hashes.addProperty("sha512", jar.sha512());
        file.add("hashes", hashes);
        files.add(file);
        v.add("files", files);
        JsonArray deps = new JsonArray();
        for (String modId : depends.keySet()) {
            String project = projectOf(modId, projects);
            if (project == null || project.equals(jar.project())) continue;
            JsonObject d = new JsonObject();
            d.addProperty("project_id", project);
            d.add("version_id", JsonNull.INSTANCE);
            d.addProperty("dependency_type", "required");
            deps.add(d);
        }
        v.add("dependencies", deps);
        return v;
    }

    /** The project holding the mod id: a project of that name, or one whose jar declares that id. */
    private static String projectOf(String modId, Map<String, List<Jar>> projects) {
        if (projects.containsKey(modId)) return modId;
        for (Map.Entry<String, List<Jar>> e : projects.entrySet()) {
            for (Jar jar : e.getValue()) {
                if (jar.meta() != null && jar.meta().has("id") && modId.equals(jar.meta().get("id").getAsString())) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** Projects by slug, each with its jars newest first. */
    private Map<String, List<Jar>> scan() throws IOException {
        Map<String, List<Jar>> out = new LinkedHashMap<>();
        List<Path> jars;
        try (Stream<Path> walk = Files.walk(folder, 2)) {
            jars = walk.filter(f -> Files.isRegularFile(f) && f.getFileName().toString().endsWith(".jar")).toList();
        }
        for (Path f : jars) {
            JsonObject meta = meta(f);
            String project = f.getParent().equals(folder)
                    ? meta != null && meta.has("id") ? meta.get("id").getAsString() : null
                    : f.getParent().getFileName().toString();
            if (project == null || !project.matches("[A-Za-z0-9_.-]+")) continue;
            out.computeIfAbsent(project, k -> new ArrayList<>()).add(new Jar(project, f, meta,
                    Http.digest("SHA-1", f), Http.digest("SHA-512", f), Files.getLastModifiedTime(f).toMillis()));
        }
        out.values().forEach(l -> l.sort(Comparator.comparingLong(Jar::modified).reversed()
                .thenComparing(j -> j.file().getFileName().toString())));
        return out;
    }

    private static JsonObject meta(Path jar) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null) return null;
            try (InputStreamReader in = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(in);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A JSON array of strings from a query parameter, or null when absent. */
    private static Set<String> list(String json) {
        if (json == null) return null;
        Set<String> out = new HashSet<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        } catch (RuntimeException e) {
            return Set.of();
        }
        return out;
    }

    private static boolean intersects(JsonArray values, Set<String> wanted) {
        for (JsonElement e : values) {
            if (wanted.contains(e.getAsString())) return true;
        }
        return false;
    }
}
