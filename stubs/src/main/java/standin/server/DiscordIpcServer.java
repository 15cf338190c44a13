// Stand-in for the Discord desktop app's local IPC socket as crime/social/DiscordPresence speaks to it
// (unix socket discord-ipc-N in $XDG_RUNTIME_DIR, $TMPDIR, $TMP, $TEMP or /tmp; frames of two little-endian
// ints, opcode and length, then JSON): answers the handshake with READY, prints each activity it is
// given and answers it, answers PING with PONG.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.PrintStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DiscordIpcServer {
    private static final int HANDSHAKE = 0, FRAME = 1, CLOSE = 2, PING = 3, PONG = 4;

    private final Path socket;
    private final ServerSocketChannel server;
    private final PrintStream out;
    private volatile JsonObject lastActivity;

    /** Listens on the first free discord-ipc-N in the first folder the mod looks in. */
    public DiscordIpcServer(PrintStream out) throws IOException {
        this(free(), out);
    }

    public DiscordIpcServer(Path socket, PrintStream out) throws IOException {
        this.socket = socket;
        this.out = out;
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        Thread accept = new Thread(this::acceptLoop, "standin discord");
        accept.setDaemon(true);
        accept.start();
    }

    public Path socket() {
        return socket;
    }

    /** The activity last set, or null. */
    public JsonObject lastActivity() {
        return lastActivity;
    }

    public void stop() {
        try {
            server.close();
            Files.deleteIfExists(socket);
        } catch (IOException ignored) {
        }
    }

    /** The first folder of the mod's list that is set, and in it the first discord-ipc-N nobody listens on. */
    private static Path free() throws IOException {
        String dir = "/tmp";
        for (String env : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            String value = System.getenv(env);
            if (value != null && !value.isBlank()) {
                dir = value;
                break;
            }
        }
        for (int i = 0; i < 10; i++) {
            Path p = Path.of(dir, "discord-ipc-" + i);
            if (!Files.exists(p)) return p;
            try (SocketChannel probe = SocketChannel.open(StandardProtocolFamily.UNIX)) {
                probe.connect(UnixDomainSocketAddress.of(p));
            } catch (IOException e) {
                // a socket file nobody listens on any more
                Files.deleteIfExists(p);
                return p;
            }
        }
        throw new IOException("no free discord-ipc socket in " + dir);
    }

    private void acceptLoop() {
        while (server.isOpen()) {
            try {
                SocketChannel client = server.accept();
                Thread t = new Thread(() -> serve(client), "standin discord client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(SocketChannel client) {
        try (client) {
            boolean ready = false;
            for (;;) {
                ByteBuffer head = read(client, 8);
                int op = head.getInt();
                int length = head.getInt();
                if (length < 0 || length > 1 << 20) return;
                JsonElement body = JsonParser.parseString(StandardCharsets.UTF_8.decode(read(client, length)).toString());
                JsonObject json = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                if (op == HANDSHAKE && !ready) {
                    ready = true;
                    out.println("[discord] handshake client_id=" + (json.has("client_id") ? json.get("client_id").getAsString() : "?"));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("cmd", "DISPATCH");
                    answer.addProperty("evt", "READY");
                    answer.add("data", new JsonObject());
                    send(client, FRAME, answer);
                } else if (op == PING) {
                    send(client, PONG, json);
                } else if (op == CLOSE) {
                    return;
                } else if (op == FRAME && ready) {
                    JsonObject answer = new JsonObject();
                    String cmd = json.has("cmd") ? json.get("cmd").getAsString() : "";
                    answer.addProperty("cmd", cmd);
                    if (json.has("nonce")) answer.add("nonce", json.get("nonce"));
                    if (cmd.equals("SET_ACTIVITY") && json.has("args") && json.getAsJsonObject("args").has("activity")) {
                        JsonObject activity = json.getAsJsonObject("args").getAsJsonObject("activity");
                        lastActivity = activity;
                        out.println("[discord] activity " + activity);
                        answer.add("data", activity);
                    } else {
                        answer.addProperty("evt", "ERROR");
                        JsonObject data = new JsonObject();
                        data.addProperty("message", "unknown command " + cmd);
                        answer.add("data", data);
                    }
                    send(client, FRAME, answer);
                } else {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static ByteBuffer read(SocketChannel channel, int n) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.hasRemaining()) {
            if (channel.read(buf) < 0) throw new IOException("closed");
        }
        buf.flip();
        return buf;
    }

    private static void send(SocketChannel channel, int op, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(op).putInt(body.length).put(body).flip();
        while (frame.hasRemaining()) channel.write(frame);
    }
}
