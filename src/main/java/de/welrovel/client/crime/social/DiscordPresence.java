package de.welrovel.client.crime.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * The Discord Rich Presence. When the launcher offers a handoff file, the activity is written there
 * for the launcher to forward; otherwise the client speaks to Discord directly over its named pipe
 * (Windows) or unix socket (everything else), handshaking with {@link #APP_ID}.
 */
public final class DiscordPresence {
    // The client's own Discord application id, sent in the IPC handshake
    public static final String APP_ID = "YOUR_DISCORD_APP_ID";
    private static final String DOWNLOAD = "https://gameserver.example/client/";
    private static final String CRAFTATTACK_HOST = "gameserver.example";
    // Frozen at class load, so the shown play time starts with the client
    private static final long START = System.currentTimeMillis() / 1000;
    private static final long PID = ProcessHandle.current().pid();
    // Launcher path: the activity is written to a file under the launcher's meta dir instead of
    // opening Discord's pipe. Only used when norisk.meta.dir is set and crimeclient.launcher.discord
    // is "true"; null otherwise.
    private static final Path HANDOFF = handoffFile();

    // Written only by tick() on the client thread, read by the presence thread
    private static volatile Activity wanted;
    private static Thread worker;
    private static int cooldown;
    // Whether the presence thread currently has an activity out over its own Discord connection;
    // written by the presence thread
    private static volatile boolean shown;

    public record Activity(String details, String state, boolean time, String button) {}

    private DiscordPresence() {}

    /** Called every client tick; every 20th call publishes what Discord should show and starts the
     * presence thread the first time there is something to show. Everything that talks to Discord
     * lives on that thread. */
    public static void tick(Minecraft mc) {
        // cooldown starts at 0, so the first call runs at once (--0 = -1); after that it runs
        // every 20th call.
        if (--cooldown > 0) return;
        cooldown = 20;

        wanted = Modules.discord.enabled() ? activity(mc) : null;
        // The worker is started once and worker is never reset, so the shutdown hook below is also
        // registered only once.
        if (worker == null && wanted != null) {
            worker = new Thread(DiscordPresence::run, "CrimeClient Discord");
            worker.setDaemon(true);
            worker.start();
            // A handoff only exists while the client is running
            Runtime.getRuntime().addShutdownHook(new Thread(DiscordPresence::removeHandoff, "CrimeClient Discord cleanup"));
        }
    }

    /** What to show right now: where the user is, the client version, and the download button's
     * label. */
    public static Activity activity(Minecraft mc) {
        ServerData server = mc.getCurrentServer();
        String where;
        // Order matters: no level means the main menu, even when a server is still recorded. The
        // CraftAttack host is named whatever discordServer says; other servers are named only when
        // that option is on.
        if (mc.level == null) where = Lang.tr("Im Hauptmenü");
        else if (mc.hasSingleplayerServer()) where = Lang.tr("Im Einzelspieler");
        else if (server != null && host(server.ip).equals(CRAFTATTACK_HOST)) where = Lang.tr("Auf") + " CraftAttack";
        else if (server != null && Modules.discordServer.get()) where = Lang.tr("Auf") + " " + (server.name.isBlank() ? server.ip : server.name);
        else where = Lang.tr("Im Mehrspieler");

        return new Activity(where, "CrimeClient " + Theme.VERSION, Modules.discordTime.get(), Lang.tr("CrimeClient holen"));
    }

    /**
     * Strips a port only when the address has exactly one colon past index 0. So "mc.host:25565"
     * gives "mc.host", while an address with several colons, such as an IPv6 literal, is kept
     * whole.
     */
    private static String host(String address) {
        String lower = address.trim().toLowerCase(Locale.ROOT);
        int colon = lower.lastIndexOf(':');
        return colon > 0 && lower.indexOf(':') == colon ? lower.substring(0, colon) : lower;
    }

    /** The handoff path the launcher watches, or null when the client publishes presence itself.
     * Two switches have to agree: the norisk.meta.dir property and the crimeclient.launcher.discord
     * flag. */
    private static Path handoffFile() {
        String meta = System.getProperty("norisk.meta.dir");
        if (meta == null || !"true".equals(System.getProperty("crimeclient.launcher.discord"))) return null;
        // The PID in the file name gives every running client its own handoff file.
        return Path.of(meta, "discord", "client." + PID + ".json");
    }

    /**
     * The presence thread polls once a second. In launcher mode ipc stays null, so shown stays
     * false.
     */
    private static void run() {
        Ipc ipc = null;
        Activity sent = null;
        long lastSend = 0, lastTry = 0;
        for (;;) {
            // wanted is read once, so a whole pass works on one snapshot even if tick() replaces
            // it meanwhile.
            Activity current = wanted;
            long now = System.currentTimeMillis();
            try {
                if (HANDOFF != null) {
                    // Launcher path: written on change and refreshed every 10 s
                    if (current == null) removeHandoff();
                    else if (!current.equals(sent) || now - lastSend > 10_000) {
                        writeHandoff(current);
                        lastSend = now;
                    }
                    // sent follows current even when it is null, so a later activity counts as
                    // changed and is written on the next pass.
                    sent = current;
                } else if (current == null) {
                    if (ipc != null) {
                        ipc.close();
                        ipc = null;
                        sent = null;
                    }
                } else {
                    // Connects at most once every 60 s. connect() may return null when no
                    // candidate opens, and then nothing is sent until the next window.
                    if (ipc == null && now - lastTry > 60_000) {
                        lastTry = now;
                        ipc = Ipc.connect();
                        // A new connection starts with no activity on it, so the current one is
                        // sent right away.
                        sent = null;
                    }
                    // Sent on change and refreshed every 15 s
                    if (ipc != null && (!current.equals(sent) || now - lastSend > 15_000)) {
                        ipc.setActivity(current);
                        sent = current;
                        lastSend = now;
                    }
                }
                shown = ipc != null && sent != null;
            } catch (IOException | RuntimeException e) {
                WelroVelClient.LOGGER.debug("Discord presence: {}", e.toString());
                shown = false;
                // A failure drops the connection; reconnects are tried at most once a minute
                if (ipc != null) {
                    ipc.close();
                    ipc = null;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Publishes one activity payload for the launcher: written in full to a sibling and moved over
     * the target, so the launcher never reads half a file. */
    private static void writeHandoff(Activity current) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("source", "client");
        json.addProperty("details", current.details());
        json.addProperty("state", current.state());
        // Write time in milliseconds, unlike START, which is in seconds. It changes with every 10
        // s refresh even when the activity does not.
        json.addProperty("timestamp", System.currentTimeMillis());
        Files.createDirectories(HANDOFF.getParent());
        // The part file sits in the same directory as the target, so the move is a rename within
        // that directory.
        Path part = HANDOFF.resolveSibling(HANDOFF.getFileName() + ".part");
        Files.writeString(part, json.toString());
        Files.move(part, HANDOFF, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Called both from the presence thread and from the shutdown hook. A missing file is not an
     * error.
     */
    private static void removeHandoff() {
        if (HANDOFF == null) return;
        try {
            Files.deleteIfExists(HANDOFF);
        } catch (IOException ignored) {
            // Best effort
        }
    }

    /** Speaks Discord's framing to one pipe or socket: a frame is two little-endian ints, the
     * opcode and the length of a JSON body. */
    private static final class Ipc {
        /**
         * Opcode values of the frame header.
         */
        private static final int HANDSHAKE = 0, FRAME = 1, CLOSE = 2, PING = 3, PONG = 4;

        private final Pipe pipe;

        private Ipc(Pipe pipe) {
            this.pipe = pipe;
        }

        static Ipc connect() throws IOException {
            // Candidates are tried in order, and the first one that opens is used. A failed
            // handshake on it throws instead of trying the next one. Returns null when none opens.
            for (Path path : candidates()) {
                Pipe pipe;
                try {
                    pipe = Pipe.open(path);
                } catch (IOException e) {
                    continue; // Not this socket, or not one anyone is listening on
                }
                Ipc ipc = new Ipc(pipe);
                try {
                    JsonObject hello = new JsonObject();
                    hello.addProperty("v", 1);
                    hello.addProperty("client_id", APP_ID);
                    ipc.send(HANDSHAKE, hello);

                    JsonObject ready = ipc.receive();
                    // A reply without "evt" counts as not READY.
                    if (!"READY".equals(ready.has("evt") ? ready.get("evt").getAsString() : "")) {
                        throw new IOException("Discord answered " + ready);
                    }
                    WelroVelClient.LOGGER.info("Discord presence connected ({})", path.getFileName());
                    return ipc;
                } catch (IOException | RuntimeException e) {
                    ipc.close();
                    // Parse errors arrive as RuntimeExceptions and are wrapped, so callers only
                    // have to handle IOException.
                    throw e instanceof IOException io ? io : new IOException(e);
                }
            }
            return null;
        }

        /** discord-ipc-0..9: the Windows named pipes, or the existing unix sockets under the temp
         * dirs and their Flatpak and Snap subfolders. */
        private static List<Path> candidates() {
            List<Path> out = new ArrayList<>();
            if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
                // Pipes are listed without checking that they exist; opening one is the check.
                for (int i = 0; i < 10; i++) out.add(Path.of("\\\\.\\pipe\\discord-ipc-" + i));
                return out;
            }
            List<String> dirs = new ArrayList<>();
            for (String env : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
                String value = System.getenv(env);
                if (value != null && !value.isBlank()) dirs.add(value);
            }
            // /tmp is always the last fallback. If an environment variable also points there, the
            // same paths are listed twice, which only costs a second attempt.
            dirs.add("/tmp");
            for (String dir : dirs)
                for (String sub : new String[] {"", "app/com.discordapp.Discord/", "snap.discord/"})
                    for (int i = 0; i < 10; i++) {
                        Path p = Path.of(dir, sub + "discord-ipc-" + i);
                        // On unix only existing socket files are listed, so unused slots cost no
                        // connect attempt.
                        if (Files.exists(p)) out.add(p);
                    }
            return out;
        }

        void setActivity(Activity current) throws IOException {
            JsonObject activity = new JsonObject();
            activity.addProperty("details", current.details());
            activity.addProperty("state", current.state());
            if (current.time()) {
                JsonObject time = new JsonObject();
                // Seconds since the epoch, taken at class load, so the timer counts from client
                // start.
                time.addProperty("start", START);
                activity.add("timestamps", time);
            }
            JsonObject assets = new JsonObject();
            assets.addProperty("large_image", "icon_512px");
            assets.addProperty("large_text", "CrimeClient");
            activity.add("assets", assets);

            JsonArray buttons = new JsonArray();
            JsonObject button = new JsonObject();
            button.addProperty("label", current.button());
            button.addProperty("url", DOWNLOAD);
            buttons.add(button);
            activity.add("buttons", buttons);

            JsonObject args = new JsonObject();
            args.addProperty("pid", PID);
            args.add("activity", activity);
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmd", "SET_ACTIVITY");
            cmd.add("args", args);
            // A fresh nonce for every command
            cmd.addProperty("nonce", UUID.randomUUID().toString());
            send(FRAME, cmd);

            // The answer is checked so a refused activity surfaces as an error
            JsonObject answer = receive();
            // Only an "ERROR" event fails the call. A missing or null "evt" counts as an empty
            // string, so any other answer is accepted.
            if ("ERROR".equals(answer.has("evt") && !answer.get("evt").isJsonNull() ? answer.get("evt").getAsString() : ""))
                throw new IOException("Discord refused the activity: " + answer.get("data"));
        }

        private void send(int op, JsonObject json) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            // Frame layout is an 8-byte header plus the body. For example, a 10-byte body makes an
            // 18-byte frame: opcode, then 10, then the body.
            ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(op).putInt(body.length).put(body);
            pipe.write(frame.array());
        }

        private JsonObject receive() throws IOException {
            for (;;) {
                ByteBuffer head = ByteBuffer.wrap(pipe.read(8)).order(ByteOrder.LITTLE_ENDIAN);
                int op = head.getInt();
                int length = head.getInt();
                // Checked before allocating: a negative length is rejected, and so is anything
                // over 1 MiB (1 << 20 = 1,048,576 bytes).
                if (length < 0 || length > 1 << 20) throw new IOException("bad Discord frame length " + length);
                // The body is parsed before the opcode is checked. A body that is not a JSON
                // object throws here as a RuntimeException.
                JsonObject json = JsonParser.parseString(new String(pipe.read(length), StandardCharsets.UTF_8)).getAsJsonObject();
                if (op == CLOSE) throw new IOException("Discord closed the connection: " + json);
                // After answering a PING, the loop keeps reading until the real reply arrives.
                if (op != PING) return json;
                // Discord asks whether we are alive; a pong is all the answer there is
                send(PONG, json);
            }
        }

        void close() {
            pipe.close();
        }
    }

    /** One open byte stream, named pipes and unix sockets behind the same calls. */
    private interface Pipe {
        static Pipe open(Path path) throws IOException {
            if (path.toString().startsWith("\\\\.\\pipe\\")) {
                // Windows named pipes are opened as a file in read-write mode.
                RandomAccessFile file = new RandomAccessFile(path.toString(), "rw");
                return new Pipe() {
                    @Override public void write(byte[] data) throws IOException { file.write(data); }

                    @Override public byte[] read(int n) throws IOException {
                        byte[] out = new byte[n];
                        file.readFully(out);
                        return out;
                    }

                    @Override public void close() {
                        try {
                            file.close();
                        } catch (IOException ignored) {
                            // Closed on the way out, nothing to lose here
                        }
                    }
                };
            }
            SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            try {
                channel.connect(UnixDomainSocketAddress.of(path));
            } catch (IOException e) {
                // Closed on a failed connect so the channel does not stay open.
                channel.close();
                throw e;
            }
            return new Pipe() {
                @Override public void write(byte[] data) throws IOException {
                    ByteBuffer buf = ByteBuffer.wrap(data);
                    while (buf.hasRemaining()) channel.write(buf);
                }

                @Override public byte[] read(int n) throws IOException {
                    ByteBuffer buf = ByteBuffer.allocate(n);
                    while (buf.hasRemaining()) {
                        // A negative read count means end of stream; without this check the loop
                        // would spin forever.
                        if (channel.read(buf) < 0) throw new IOException("Discord closed the connection");
                    }
                    return buf.array();
                }

                @Override public void close() {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                        // Closed on the way out, nothing to lose here
                    }
                }
            };
        }

        void write(byte[] data) throws IOException;

        byte[] read(int n) throws IOException;

        void close();
    }

    public static Path handoffPath() {
        return HANDOFF;
    }

    public static boolean shownInDiscord() {
        return shown;
    }
}
