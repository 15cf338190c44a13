// Stand-in for the mod's cosmetics catalogue server (cosmetic/RemoteCatalog: GET manifest, GET file?path=):
// serves every file a folder holds, listing each with its size and SHA-256.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class CatalogServer {
    private final Path folder;
    private final Http http;

    public CatalogServer(Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder);
        http = new Http("catalog", 0, this::handle);
    }

    /** Base URL: the mod appends "manifest" and "file?path=...". */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = Http.route(exchange);
        if (route.equals("manifest")) {
            JsonArray files = new JsonArray();
            List<Path> all;
            try (Stream<Path> walk = Files.walk(folder)) {
                all = walk.filter(Files::isRegularFile).sorted().toList();
            }
            for (Path p : all) {
                JsonObject f = new JsonObject();
                f.addProperty("path", folder.relativize(p).toString().replace('\\', '/'));
                f.addProperty("size", Files.size(p));
                f.addProperty("sha256", Http.digest("SHA-256", p));
                files.add(f);
            }
            JsonObject answer = new JsonObject();
            answer.add("files", files);
            Http.json(exchange, 200, answer);
        } else if (route.equals("file")) {
            Path p = Http.inside(folder, Http.query(exchange).get("path"));
            if (p == null || !Files.isRegularFile(p)) {
                Http.notFound(exchange);
                return;
            }
            Http.file(exchange, p.toString().endsWith(".png") ? "image/png" : "application/octet-stream", p);
        } else {
            Http.notFound(exchange);
        }
    }
}
