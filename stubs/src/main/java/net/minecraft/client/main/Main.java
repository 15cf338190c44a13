// Stand-in for the host game's start: it does the host's part and no more. With the mod's mixins
// applied (standin.mixin.MixinStart, the loader's part), it creates the game, runs the mod's client
// entrypoints, opens the title screen, then reads one command a line from standard input, runs it,
// and runs a client tick after each line, 20 ticks a second with a frame drawn after each.
// The commands are in README.md (Start), among them: "look DX DY" moves the mouse in the world (mouse look, for the next frame),
// "wheel AMOUNT" turns the mouse wheel there, "drop FILE" drops a file on the open screen,
// "drag X1 Y1 X2 Y2 [BUTTON]" drags the mouse on it; "hold CODE" / "release CODE" hold a key (SDL
// scancode) down and let it go (held Shift, Ctrl and Alt are the modifiers of clicks and drags); and
// what the server does: "give", "health",
// "lost", "player", "emote", "aim" (the crosshair's target) and "block" (sets a block); "join ADDRESS
// creative" joins in creative mode, "play FOLDER" opens a singleplayer world; "focus on|off" focuses
// the window or not, "fire TICKS" sets the player on fire. "hud" and "screen" draw one whole frame of
// the game; "hud" prints all it drew, "screen" the open screen's part.
// What the server shows or sends besides: "bossbar", "sidebar", "rain", "tnt", "ping", "advancement".
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class Main {
    private static final PrintStream OUT = System.out;
    /** The commands that act on the world, so they need one. */
    private static final Set<String> IN_WORLD = Set.of("lost", "give", "health", "player", "emote", "aim", "block",
            "bossbar", "sidebar", "rain", "tnt", "ping", "advancement");

    public static void main(String[] args) {
        try {
            // as the loader does in the game: the start runs again inside the class loader that applies the mixins
            if (standin.mixin.MixinStart.launch(Main.class, args)) return;
            start(args);
        } catch (Throwable t) {
            // the replacements' threads must not keep a failed start alive
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) gameDir = Path.of(args[++i]);
            else if (args[i].equals("--services")) standin.server.LocalServices.startAll(gameDir.resolve("services"));
        }
        Minecraft mc = new Minecraft(gameDir);
        FabricHost.runEntrypoints();
        mc.getEntityRenderDispatcher().registerLayers();
        mc.gui.setScreen(new TitleScreen());
        OUT.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // the game ends once it stops running (its Quit button), as on "quit"
        for (String line; mc.isRunning() && (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            int ticks = run(mc, line);
            for (int i = 0; i < ticks; i++) {
                tick(mc);
                // as in the game: 20 ticks a second, with frames drawn between them
                mc.renderFrame();
                Thread.sleep(50);
            }
        }
        mc.stop();
        OUT.println("bye");
        System.exit(0);
    }

    /** Runs one command line and gives the number of client ticks to run after it; a bad argument only prints a line. */
    public static int run(Minecraft mc, String line) {
        try {
            return command(mc, line);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // a fault in the mod's own code is no bad argument
            for (StackTraceElement f : e.getStackTrace()) if (f.getClassName().startsWith("de.welrovel.")) throw e;
            OUT.println("bad argument: " + line + " (" + e.getMessage() + ")");
            return 1;
        }
    }

    private static int command(Minecraft mc, String line) {
        int space = line.indexOf(' ');
        String cmd = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1).strip();
        String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        if (mc.player == null && IN_WORLD.contains(cmd)) {
            OUT.println("not in a world: " + cmd);
            return 1;
        }
        switch (cmd) {
            case "tick" -> { return a.length > 0 ? Integer.parseInt(a[0]) : 1; }
            case "key" -> mapping(arg).click();
            case "hold", "release" -> hold(mc, arg, cmd.equals("hold"));
            case "press" -> mc.gui.pressKey(Integer.parseInt(a[0]));
            case "type" -> mc.gui.typeText(arg);
            case "click" -> mc.gui.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
                    a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "drag" -> mc.gui.drag(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                    Double.parseDouble(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 1);
            case "scroll" -> mc.gui.scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "look" -> {
                // no tick follows: the movement is kept for the next frame, which turns the player
                mc.mouseHandler.onMove(mc.mouseHandler.xpos() + Double.parseDouble(a[0]),
                        mc.mouseHandler.ypos() + Double.parseDouble(a[1]));
                return 0;
            }
            case "wheel" -> mc.mouseHandler.onScroll(0, Double.parseDouble(a[0]));
            case "drop" -> {
                if (mc.gui.screen() != null) mc.gui.screen().onFilesDrop(java.util.List.of(Path.of(arg)));
            }
            case "esc" -> {
                // in a world with no screen open, Escape opens the pause menu, as in the game
                if (mc.gui.screen() == null && mc.level != null) mc.gui.setScreen(new PauseScreen(true));
                else mc.gui.escape();
            }
            case "screen" -> printScreen(mc);
            case "hud" -> {
                int limit = mc.renderFrame();
                if (!mc.getWindow().isFocused()) OUT.println("frame limit " + limit);
                mc.gameRenderer.lastFrame.forEach(OUT::println);
                mc.gui.lastFrame.drawn.forEach(OUT::println);
            }
            case "focus" -> mc.setWindowActive(arg.equals("on"));
            case "fire" -> {
                if (mc.player != null) mc.player.setRemainingFireTicks(Integer.parseInt(a[0]));
            }
            case "chat" -> {
                if (arg.startsWith("/")) {
                    if (!FabricHost.runCommand(arg.substring(1))) OUT.println("[chat] unknown command: " + arg);
                } else {
                    OUT.println("[send] " + arg);
                    ClientSendMessageEvents.CHAT.invoker().onSendChatMessage(arg);
                }
            }
            case "receive" -> {
                OUT.println("[receive] " + arg);
                FabricHost.receiveChat(Component.literal(arg));
            }
            case "join" -> {
                mc.joinWorld(a.length > 0 ? a[0] : "localhost");
                if (a.length > 1 && a[1].equals("creative")) mc.player.setGameMode(true, false);
                mc.gui.setScreen(null);
                FabricHost.join(mc);
            }
            case "play" -> {
                mc.openWorld(a[0]);
                mc.gui.setScreen(null);
                FabricHost.join(mc);
            }
            case "leave" -> {
                FabricHost.disconnect(mc);
                mc.leaveWorld();
                mc.gui.setScreen(null);
            }
            case "lost" -> {
                FabricHost.disconnect(mc);
                mc.leaveWorld();
                mc.gui.setScreen(new DisconnectedScreen(new JoinMultiplayerScreen(new TitleScreen()),
                        Component.literal("Connection Lost"), Component.literal(arg.isEmpty() ? "Disconnected" : arg)));
            }
            case "give" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[0])),
                        a.length > 1 ? Integer.parseInt(a[1]) : 1);
                if (a.length > 2) stack.setDamageValue(Integer.parseInt(a[2]));
                if (stack.isEmpty()) OUT.println("no item " + a[0]);
                else if (!mc.player.getInventory().add(stack)) OUT.println("inventory full");
            }
            case "health" -> mc.player.hurtTo(Float.parseFloat(a[0]));
            case "player" -> {
                Vec3 at = a.length >= 4 ? new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]))
                        : mc.player.position().add(Vec3.directionFromRotation(0, mc.player.getYRot()).scale(3));
                RemotePlayer other = mc.addRemotePlayer(a[0], at);
                if (a.length == 2 || a.length == 5) FabricHost.receive(Identifier.parse("welrovel:state"),
                        new FriendlyByteBuf().writeUUID(other.getUUID()).writeUtf(a[a.length - 1]));
            }
            case "emote" -> FabricHost.receive(Identifier.parse("welrovel:play_emote"),
                    new FriendlyByteBuf().writeUUID(new User(a[0]).getProfileId()).writeUtf(a[1]));
            case "aim" -> {
                Entity target = a.length == 1 ? mc.level.getPlayerByUUID(new User(a[0]).getProfileId()) : null;
                if (a.length > 1) mc.aimAt(BlockPos.containing(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])));
                else if (target != null) mc.aimAt(target);
                else OUT.println("no player " + a[0]);
            }
            case "block" -> {
                Block block = Blocks.byName(a[3]);
                if (block == null) OUT.println("no block " + a[3]);
                else mc.level.setBlock(new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])),
                        block.defaultBlockState(), 3);
            }
            case "bossbar" -> mc.gui.hud.getBossOverlay().add(UUID.nameUUIDFromBytes(a[0].getBytes(StandardCharsets.UTF_8)),
                    Component.literal(a[0]), a.length > 1 ? Float.parseFloat(a[1]) : 1f);
            case "sidebar" -> {
                Scoreboard board = mc.level.getScoreboard();
                Objective objective = board.addObjective("sidebar", Component.literal(a[0]), null);
                for (int i = 1; i < a.length; i++) {
                    String[] score = a[i].split("=", 2);
                    board.setScore(score[0], objective, Integer.parseInt(score[1]));
                }
                board.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
            }
            case "rain" -> mc.level.setRainLevel(Float.parseFloat(a[0]));
            case "tnt" -> {
                PrimedTnt tnt = new PrimedTnt(EntityTypes.TNT, mc.level);
                tnt.setPos(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                tnt.setFuse(Integer.parseInt(a[3]));
                mc.level.addEntity(tnt);
            }
            case "ping" -> {
                PlayerInfo info = mc.getConnection().getPlayerInfo(new User(a[0]).getProfileId());
                if (info == null) OUT.println("no player " + a[0]);
                else info.setLatency(Integer.parseInt(a[1]));
            }
            case "advancement" -> {
                boolean done = a[a.length - 1].equals("done");
                mc.getConnection().getAdvancements().add(Identifier.parse(a[0]),
                        Component.literal(String.join(" ", Arrays.copyOfRange(a, 1, done ? a.length - 1 : a.length))), done);
            }
            default -> OUT.println("unknown command: " + cmd);
        }
        return 1;
    }

    /** One client tick: the start events, the game's own part, the end events. */
    public static void tick(Minecraft mc) {
        FabricHost.startTick(mc);
        mc.tick();
        FabricHost.endTick(mc);
    }

    /**
     * Holds a key down or lets it go, as the game's keyboard: a scancode, or a key mapping's name (the mapping
     * goes down or up, and its key's press or release reaches the open screen; a key that goes to an open
     * screen presses no mapping, but letting it go lets its mapping go).
     */
    private static void hold(Minecraft mc, String arg, boolean down) {
        KeyMapping k = arg.matches("\\d+") ? null : mapping(arg);
        int key = k == null ? Integer.parseInt(arg) : k.getKeyCode();
        if (k != null) {
            // a mouse mapping, or one without a key: no key of the keyboard
            boolean keyboard = k.matches(new KeyEvent(key, 0));
            if (!down || !keyboard || mc.gui.screen() == null) k.setDown(down);
            if (!keyboard) return;
        }
        if (down) mc.gui.holdKey(key);
        else mc.gui.releaseKey(key);
    }

    private static KeyMapping mapping(String name) {
        KeyMapping k = KeyMapping.get(name);
        if (k == null) throw new IllegalArgumentException("no key mapping " + name);
        return k;
    }

    private static void printScreen(Minecraft mc) {
        Screen s = mc.gui.screen();
        if (s == null) {
            OUT.println("screen none");
            return;
        }
        OUT.println("screen " + s.getClass().getName());
        for (GuiEventListener child : s.children()) {
            if (child instanceof AbstractWidget w) {
                OUT.println("widget " + w.getClass().getSimpleName() + " " + w.getX() + "," + w.getY() + " "
                        + w.getWidth() + "x" + w.getHeight() + " \"" + w.getMessage().getString() + "\"");
            }
        }
        mc.renderFrame();
        mc.gui.lastScreen.forEach(OUT::println);
    }
}
