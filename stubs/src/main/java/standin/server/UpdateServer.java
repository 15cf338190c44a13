// Stand-in for the mod's update server (update/UpdateCheck and UpdateInstaller: GET hash, GET download):
// offers the newest jar a folder holds, with its SHA-256 and file name.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Each request rescans the folder, so a newly added jar is offered at once; hash and download both
 * pick the newest jar by modification time, with ties broken by name, and an empty folder gives
 * 404 on both.
 */
public class UpdateServer {
    private final Path folder;
    private final Http http;

    public UpdateServer(Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder);
        http = new Http("updates", 0, this::handle);
    }

    /** Base URL: the mod appends "hash" and "download". */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    /** The newest .jar in the folder (last modified, then name), or null. */
    private Path latest() throws IOException {
        try (Stream<Path> list = Files.list(folder)) {
            return list.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".jar"))
                    .max(Comparator.comparing((Path p) -> {
                        try {
                            return Files.getLastModifiedTime(p);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }).thenComparing(p -> p.getFileName().toString()))
                    .orElse(null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = Http.route(exchange);
        Path jar = latest();
        if (jar == null || !(route.equals("hash") || route.equals("download"))) {
            Http.notFound(exchange);
            return;
        }
        if (route.equals("hash")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("sha256", Http.digest("SHA-256", jar));
            answer.addProperty("file", jar.getFileName().toString());
            Http.json(exchange, 200, answer);
        } else {
            Http.file(exchange, "application/java-archive", jar);
        }
    }
}
