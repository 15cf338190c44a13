package de.welrovel.client.crime.watch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Watch party on the client: screens, their playbacks and the /watch command. Offline, screens stay local; when hosting, changes are sent to the server.
 */
public final class Watch {
    /** Distance in blocks within which a screen plays. */
    public static final double RANGE = 64.0;
    /** Up to this distance a screen plays at full volume. */
    private static final double LOUD = 6.0;
    /** Distance at which a screen's volume has faded to zero. */
    private static final double HEARING = 40.0;
    /** Largest screen side in blocks. */
    private static final int MAX_SIZE = 24;

    /** Shared daemon pool for watch party background work. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        // Daemon, so pool threads never keep the JVM alive.
        Thread t = new Thread(r, "CrimeClient watch party");
        t.setDaemon(true);
        return t;
    });

    /** Drivers that must not outlive the client: daemon threads would die anyway, the processes would not. */
    private static final Set<Process> PROCESSES = ConcurrentHashMap.newKeySet();

    /** Server error messages mapped to the chat texts shown instead. */
    private static final Map<String, String> ERRORS = Map.of(
            "only the host controls the party", "Nur wer die Leinwand gesetzt hat, steuert sie",
            "only the host can end the party", "Nur wer die Leinwand gesetzt hat, kann sie entfernen",
            "no such party", "Die Leinwand gibt es nicht mehr",
            "only http(s) video links", "Nur Links zu Videos im Internet (http/https)"
    );

    /** The HUD target, used when there is no own screen. */
    public static final Target HUD = new Target(2);

    /** Screen id of the own offline screen. */
    private static final String LOCAL = "local";
    private Watch() {}

    public static void init() {
        // Kills tracked driver processes at JVM exit, since they would otherwise outlive the
        // client.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> PROCESSES.forEach(Process::destroyForcibly), "CrimeClient watch party cleanup"));
        // Installation starts at init and reports no progress; a failure is only logged.
        MediaTools.ensure(text -> {}).whenComplete((tools, error) -> {
            if (error != null) {
                WelroVelClient.LOGGER.warn("Watch party: could not install yt-dlp/ffmpeg: {}", error.getMessage());
            }
        });
        // Both handlers run on the client thread, where screen state is touched.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> mc.execute(WatchClient::start));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> mc.execute(Watch::reset));

        // While placing, a right click on any block face picks a corner.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Outside placement the click passes on to normal handling.
            if (!level.isClientSide() || placing == null) {
                return InteractionResult.PASS;
            }
            // FAIL consumes the click without sending it to the server, so the clicked block is not used while placing.
            Minecraft.getInstance().execute(() -> corner(hit.getBlockPos(), hit.getDirection()));
            return InteractionResult.FAIL;
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> dispatcher.register(
                ClientCommands.literal("watch")
                        .then(ClientCommands.literal("play")
                                .then(ClientCommands.argument("link", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            play(StringArgumentType.getString(c, "link"));
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("pause").executes(c -> {
                            // Pausing leaves an already paused playback unchanged; resume
                            // likewise.
                            control(p -> p.playing() ? p.paused() : p);
                            return 1;
                        }))
                        .then(ClientCommands.literal("resume").executes(c -> {
                            control(p -> p.playing() ? p : p.resumed());
                            return 1;
                        }))
                        .then(ClientCommands.literal("seek")
                                .then(ClientCommands.argument("seconds", IntegerArgumentType.integer(0))
                                        .executes(c -> {
                                            int s = IntegerArgumentType.getInteger(c, "seconds");
                                            // The long multiply keeps large second values from
                                            // overflowing int.
                                            control(p -> p.seeked(s * 1_000L));
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("stop").executes(c -> {
                            stop();
                            return 1;
                        }))
                        .then(ClientCommands.literal("screen")
                                .executes(c -> {
                                    startPlacing();
                                    return 1;
                                })
                                .then(ClientCommands.literal("remove")
                                        .executes(c -> {
                                            removeOwnScreen();
                                            return 1;
                                        })))));
    }

    /** Tracks a process until it exits, so it is killed when the client shuts down first. */
    static void track(Process p) {
        PROCESSES.add(p);
        // Removing on exit keeps the set to live processes.
        p.onExit().thenRun(() -> PROCESSES.remove(p));
    }

    /** One client-side screen: geometry plus its video playback. */
    public record Screen(String id, ScreenShape shape, Target target) {}

    /** Screens by id; the own offline screen is stored under {@link #LOCAL}. */
    private static final Map<String, Screen> SCREENS = new LinkedHashMap<>();
    /** First corner while placing: {@code BlockPos.ZERO} before the first click, null when not placing. */
    private static @Nullable BlockPos placing;
    /**
     * True until the first corner is chosen.
     */
    private static boolean placingFirst;

    /** All screens. */
    public static Collection<Screen> screens() {
        return SCREENS.values();
    }

    /** The HUD target's player. */
    public static @Nullable VideoPlayer hud() {
        return HUD.player();
    }

    /** The HUD target's status text. */
    public static @Nullable String status() {
        return HUD.status();
    }

    /** WatchClient signal: a changed party list establishes or removes screens. */
    static void onParties() {
        Map<String, WatchClient.Party> parties = WatchClient.parties();
        // Keys are copied because removeScreen modifies the map.
        for (String id : SCREENS.keySet().toArray(String[]::new)) {
            // The local screen is never dropped by the party list.
            if (!id.equals(LOCAL) && (!parties.containsKey(id) || !parties.get(id).screen())) {
                removeScreen(id);
            }
        }
        for (WatchClient.Party p : parties.values()) {
            if (!p.screen() || p.corners() == null || p.level() == null || p.facing() == null) {
                continue;
            }
            Screen s = SCREENS.get(p.id());
            // An existing screen keeps its shape; only its playback is updated.
            if (s == null) {
                int[][] c = p.corners();
                ScreenShape shape = ScreenShape.of(p.level(), new BlockPos(c[0][0], c[0][1], c[0][2]),
                        new BlockPos(c[1][0], c[1][1], c[1][2]), p.facing());
                if (shape == null) {
                    continue;
                }
                s = new Screen(p.id(), shape, new Target(1));
                SCREENS.put(p.id(), s);
            }
            s.target().set(p.playback());
        }
    }

    /**
     * Plays a link on the own screen or the HUD; when hosting, on the hosted screen via the server.
     */
    public static void play(String link) {
        String checked = MediaSource.check(link);
        if (checked == null) {
            error(Lang.tr("Nur Links zu Videos im Internet (http/https)"));
            return;
        }
        set(Playback.start(checked));
    }

    /** The target local controls currently land on: the hosted screen, otherwise the own local screen or the HUD. */
    public static Target shownTarget() {
        WatchClient.Party p = controlled();
        return p != null ? targetOf(p) : local();
    }

    /** Whether this client hosts a screen or has a local one. */
    public static boolean hasOwnScreen() {
        return controlled() != null || SCREENS.containsKey(LOCAL);
    }

    /** Pauses the current playback, or resumes it when paused. */
    public static void togglePause() {
        control(p -> p.playing() ? p.paused() : p.resumed());
    }

    /** Moves the current playback by {@code deltaMs}, not before the start. */
    public static void seekBy(long deltaMs) {
        // Clamped so seeking back never goes before 0.
        control(p -> p.seeked(Math.max(0, p.expectedMs() + deltaMs)));
    }

    /** Jumps to an absolute position in ms. */
    public static void seekTo(long ms) {
        control(p -> p.seeked(ms));
    }

    /** The screen this client is allowed to control: the hosted one, no other. */
    private static WatchClient.@Nullable Party controlled() {
        WatchClient.Party p = WatchClient.hosted();
        return p != null && p.screen() ? p : null;
    }

    /** The own local screen's target, or the HUD. */
    private static Target local() {
        Screen own = SCREENS.get(LOCAL);
        return own != null ? own.target() : HUD;
    }

    /** The target of a party's screen, or the HUD. */
    private static Target targetOf(WatchClient.Party p) {
        Screen s = SCREENS.get(p.id());
        return s != null ? s.target() : HUD;
    }

    /** Applies a change to the current playback. */
    public static void control(UnaryOperator<Playback> change) {
        WatchClient.Party p = controlled();
        Playback now = p != null ? targetOf(p).wanted() : local().wanted();
        if (now == null) {
            error(Lang.tr("Gerade läuft nichts"));
            return;
        }
        set(change.apply(now));
    }

    /** Sets the playback locally and, when hosting, sends it to the server. */
    private static void set(@Nullable Playback playback) {
        WatchClient.Party p = controlled();
        if (p == null) {
            // Without a hosted screen the change stays local.
            local().set(playback);
            return;
        }
        // Applied locally first, then sent. A null playback is sent as an empty url, not playing,
        // position 0.
        targetOf(p).set(playback);
        JsonObject body = new JsonObject();
        body.addProperty("id", p.id());
        body.addProperty("url", playback == null ? "" : playback.link());
        body.addProperty("playing", playback != null && playback.playing());
        body.addProperty("position_ms", playback == null ? 0L : playback.expectedMs());
        WatchClient.post("update", body, Watch::failed);
    }

    /** Stops the current playback. */
    public static void stop() {
        set(null);
    }

    /*
     * Placing a screen: one right click per corner.
     */

    /** Asks the server to end the hosted party. */
    private static void endScreen(WatchClient.Party p) {
        JsonObject body = new JsonObject();
        body.addProperty("id", p.id());
        WatchClient.post("end", body, Watch::failed);
    }

    /** Starts placement: the next right click picks the first corner. */
    public static void startPlacing() {
        // The non-null ZERO sentinel marks placement as active before any corner exists.
        placing = BlockPos.ZERO;
        placingFirst = true;
        say(Lang.tr("Rechtsklick auf die erste Ecke der Leinwand"));
    }

    /** One corner click: remembered as first, completing as second and placing the screen. */
    private static void corner(BlockPos pos, Direction face) {
        if (placing == null) {
            return;
        }
        if (placingFirst) {
            placing = pos;
            placingFirst = false;
            say(Lang.tr("Rechtsklick auf die gegenüberliegende Ecke"));
            return;
        }
        BlockPos first = placing;
        // Cleared before placing, so later right clicks pass through again.
        placing = null;
        placeScreen(first, pos, face);
    }

    /** Places a screen from two corners: with a server it is global, without one it stays a plain local screen. */
    public static void placeScreen(BlockPos a, BlockPos b, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        String level = mc.level.dimension().identifier().toString();
        Direction look = mc.player.getDirection();
        ScreenShape shape = ScreenShape.of(level, a, b, face, look);
        if (shape == null || shape.width() > MAX_SIZE || shape.height() > MAX_SIZE) {
            error(Lang.tr("Beide Ecken müssen auf derselben Fläche liegen (höchstens %s Blöcke groß)", MAX_SIZE));
            return;
        }
        String size = Lang.tr("Leinwand gesetzt: %s × %s Blöcke. Starte ein Video mit /watch play <Link>",
                (int) shape.width(), (int) shape.height());
        if (!WatchClient.online()) {
            Screen old = SCREENS.get(LOCAL);
            // Keeps the old target, so a running playback continues on the new shape.
            SCREENS.put(LOCAL, new Screen(LOCAL, shape, old != null ? old.target() : new Target(1)));
            say(size);
            return;
        }
        JsonObject body = new JsonObject();
        // The screen is tied to the current server.
        body.addProperty("server", WatchClient.serverKey());
        body.addProperty("mode", "screen");
        body.addProperty("level", level);
        JsonArray corners = new JsonArray();
        for (BlockPos p : new BlockPos[]{a, b}) {
            JsonArray c = new JsonArray();
            c.add(p.getX());
            c.add(p.getY());
            c.add(p.getZ());
            corners.add(c);
        }
        body.add("corners", corners);
        // The facing is derived from the clicked face and the player's look.
        body.addProperty("facing", ScreenShape.key(face, look));
        // The size is reported only after the server accepted the screen.
        WatchClient.post("create", body, error -> {
            if (error != null) {
                failed(error);
            } else {
                say(size);
            }
        });
    }

    /** Removes the own screen: ends the hosted party and drops the local screen. */
    public static void removeOwnScreen() {
        WatchClient.Party p = controlled();
        if (p != null) {
            endScreen(p);
        }
        // The local screen is dropped as well, even when a hosted party was ended.
        removeScreen(LOCAL);
    }

    /** Retires a screen: playback and decoder stop with it. */
    public static void removeScreen(String id) {
        Screen s = SCREENS.remove(id);
        if (s != null) {
            // Playback is cleared before the target is released.
            s.target().set(null);
            s.target().release();
        }
    }

    /*
     * rendering and sound
     */

    /** The watch volume setting as a factor, 1 when the setting is unavailable. */
    public static float volume() {
        // The setting is divided by 100, so 50 gives 0.5.
        return Modules.watchVolume == null ? 1f : Modules.watchVolume.get() / 100f;
    }

    /** Ticks the HUD and every screen; screens play only when near and fade with distance. */
    public static void tick(Minecraft mc) {
        boolean on = Modules.watchParty != null && Modules.watchParty.enabled();
        // The HUD plays only with the module on and a level loaded.
        HUD.tick(on && mc.level != null, volume());

        Vec3 eye = mc.player == null ? null : mc.player.getEyePosition();
        String level = mc.level == null ? "" : mc.level.dimension().identifier().toString();
        for (Screen s : SCREENS.values()) {
            // Without a player the distance is MAX_VALUE, which makes the screen not near and
            // silent.
            double d = eye == null ? Double.MAX_VALUE : s.shape().center().distanceTo(eye);
            boolean near = on && s.shape().level().equals(level) && d <= RANGE;
            // 1.0 up to LOUD, a ramp down to 0.0 at HEARING.
            float falloff = (float) Math.max(0, Math.min(1, 1 - (d - LOUD) / (HEARING - LOUD)));
            s.target().tick(near, volume() * falloff);
        }
    }

    /** Disconnect: stops the client and removes every screen. */
    private static void reset() {
        WatchClient.stop();
        // Also cancels a placement in progress.
        placing = null;
        HUD.set(null);
        HUD.release();
        for (String id : SCREENS.keySet().toArray(String[]::new)) {
            removeScreen(id);
        }
    }

    /*
     * messages
     */

    /** Shows a server error, mapped to a known text where there is one. */
    private static void failed(@Nullable String error) {
        if (error != null) {
            // Unknown server errors are shown as received.
            error(Lang.tr(ERRORS.getOrDefault(error, error)));
        }
    }

    /** Shows an error as notification and chat message. */
    static void error(String text) {
        Notify.show(Lang.tr("Watchparty"), text, Items.BARRIER, 0xFFFF3B3B);
        say(text);
    }

    /** Quiet party feedback in the client accent. */
    private static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("[Watchparty] ")
                    .withColor(Theme.accent() & 0xFFFFFF)
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY)));
        }
    }

}
