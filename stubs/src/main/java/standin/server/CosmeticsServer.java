// Stand-in for the mod's cosmetics upload server (cosmetic/CustomCapes: POST cape, GET cape/<hash>;
// skins the same way under skin): stores each uploaded PNG in a folder under its SHA-256 and serves it by that hash.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class CosmeticsServer {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    /** Uploads larger than this are refused. */
    private static final int MAX_BYTES = 4 << 20;

    private final Path capes;
    private final Path skins;
    private final Http http;

    public CosmeticsServer(Path capes, Path skins) throws IOException {
        this.capes = capes;
        this.skins = skins;
        Files.createDirectories(capes);
        Files.createDirectories(skins);
        http = new Http("cosmetics", 0, this::handle);
    }

    /** Base URL: the mod appends "cape" or "cape/<hash>" ("skin", "skin/<hash>"). */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = Http.route(exchange).split("/", -1);
        Path folder = parts[0].equals("cape") ? capes : parts[0].equals("skin") ? skins : null;
        if (folder == null || parts.length > 2) {
            Http.notFound(exchange);
            return;
        }
        if (parts.length == 1 && exchange.getRequestMethod().equals("POST")) {
            byte[] png = Http.body(exchange);
            if (png.length > MAX_BYTES || png.length < PNG.length
                    || !Arrays.equals(Arrays.copyOf(png, PNG.length), PNG)) {
                Http.json(exchange, 400, Http.error("not a png"));
                return;
            }
            String hash = Http.digest("SHA-256", png);
            Path target = folder.resolve(hash + ".png");
            if (!Files.exists(target)) {
                Path part = folder.resolve(hash + ".part");
                Files.write(part, png);
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("hash", hash);
            Http.json(exchange, 200, answer);
            return;
        }
        if (parts.length == 2 && exchange.getRequestMethod().equals("GET") && parts[1].matches("[0-9a-f]{64}")) {
            Path file = folder.resolve(parts[1] + ".png");
            if (Files.isRegularFile(file)) {
                Http.file(exchange, "image/png", file);
                return;
            }
        }
        Http.notFound(exchange);
    }
}
