// Stand-in glue between the host game's stand-in and the Fabric API stand-in: the events the host fires.
package net.fabricmc.fabric.impl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.impl.LoadedMods;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class FabricHost {
    private static final PacketSender SENDER = new PacketSender() {
    };
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private FabricHost() {
    }

    /** After a screen's init: its per-screen events start empty, then AFTER_INIT fires. */
    public static void afterScreenInit(Minecraft mc, Screen s, int w, int h) {
        ScreenEventState.reset(s);
        ScreenEvents.AFTER_INIT.invoker().afterInit(mc, s, w, h);
    }

    public static void afterScreenExtract(Screen s, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        ScreenEventState.PerScreen events = ScreenEventState.peek(s);
        if (events != null) events.afterExtract.invoker().afterExtract(s, g, mouseX, mouseY, delta);
    }

    public static void afterScreenTick(Screen s) {
        ScreenEventState.PerScreen events = ScreenEventState.peek(s);
        if (events != null) events.afterTick.invoker().afterTick(s);
    }

    /**
     * Draws every HUD element the mod attached, in layer order, and the game's own layers: the hotbar
     * and the chat.
     */
    public static void extractHud(GuiGraphicsExtractor g, DeltaTracker t) {
        for (HudLayers.Layer layer : HudLayers.layers()) {
            if (layer.element() != null) layer.element().extractRenderState(g, t);
            else if (layer.id().equals(VanillaHudElements.HOTBAR)) Minecraft.getInstance().gui.hud.extractHotbar(g, t);
            else if (layer.id().equals(VanillaHudElements.CHAT)) {
                Hud hud = Minecraft.getInstance().gui.hud;
                hud.getChat().extractRenderState(g, hud.getGuiTicks(), false);
            }
        }
    }

    public static void startTick(Minecraft mc) {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
    }

    public static void endTick(Minecraft mc) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** After joining a world (connection, level and player exist); then the server announces the mod's channels. */
    public static void join(Minecraft mc) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.getConnection(), SENDER, mc);
        // Fabric API fires REGISTER with the channels the server really announced; here the server
        // is taken to accept exactly the payload types the mod registered as serverbound.
        List<Identifier> channels = new ArrayList<>(NetworkingState.SERVERBOUND.keySet());
        NetworkingState.SERVER_CHANNELS.addAll(channels);
        ServerboundPlayChannelEvents.REGISTER.invoker().onChannelRegister(mc.getConnection(), SENDER, mc, channels);
    }

    /** A payload from the server: decoded with the codec registered for its channel, then handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier channel, FriendlyByteBuf buf) {
        // The receiver runs at once on the thread that called receive, while Fabric API runs play
        // payload handlers on the client thread; with no receiver the decoded payload is dropped.
        Object payload = ((StreamCodec<FriendlyByteBuf, ?>) NetworkingState.CLIENTBOUND.get(channel)).decode(buf);
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) NetworkingState.RECEIVERS.get(channel);
        if (receiver != null) receiver.receive((CustomPacketPayload) payload, () -> Minecraft.getInstance().player);
    }

    /** Before leaving the world (the connection still exists); the server's channels are forgotten. */
    public static void disconnect(Minecraft mc) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        NetworkingState.SERVER_CHANNELS.clear();
    }

    /**
     * Runs a client command line (without the slash). The commands are registered on first use.
     * False when no client command has that name; a line that does not parse, or a command that
     * fails, is reported as an error in the chat.
     */
    public static boolean runCommand(String lineWithoutSlash) {
        CommandDispatcher<FabricClientCommandSource> d = dispatcher();
        String line = lineWithoutSlash.strip();
        int space = line.indexOf(' ');
        if (!d.hasCommand(space < 0 ? line : line.substring(0, space))) return false;
        Source source = new Source(Minecraft.getInstance());
        try {
            d.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendError(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendError(Component.literal("Command failed: " + e));
        }
        return true;
    }

    /**
     * The registration callback fires once, on the first command, and the dispatcher is kept from
     * then on; Fabric API builds the client commands anew each time the server sends its command
     * tree.
     */
    private static synchronized CommandDispatcher<FabricClientCommandSource> dispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
        }
        return dispatcher;
    }

    /** A chat message arrived from the server (no known sender): fires the client-receive events, then the chat shows it. */
    public static void receiveChat(Component message) {
        // Unlike Fabric API, no listener can block or change the message here, so the chat always
        // shows it.
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, null, null, null, Instant.now());
        Minecraft.getInstance().gui.hud.getChat().addMessage(message, GuiMessageSource.PLAYER);
    }

    /** Creates each "client" entrypoint named in the mod's fabric.mod.json and calls onInitializeClient(). */
    public static void runEntrypoints() {
        for (LoadedMods.Json mod : LoadedMods.descriptors()) {
            if (!mod.id().equals(LoadedMods.MOD_ID)) continue;
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            JsonArray client = entrypoints != null ? entrypoints.getAsJsonArray("client") : null;
            if (client == null) continue;
            for (JsonElement e : client) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                ClientModInitializer init;
                try {
                    // Only this mod's client entrypoints run, each value being loaded as a class
                    // with a no-argument constructor, so the loader's Class::member form is not
                    // supported.
                    init = (ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, ex);
                }
                init.onInitializeClient();
            }
        }
    }

    /**
     * The command source: feedback and errors go to the chat, that is standard output as
     * {@code [chat] <text>}, and the player's chat list while a player exists.
     */
    private record Source(Minecraft getClient) implements FabricClientCommandSource {
        @Override
        public void sendFeedback(Component message) {
            if (getClient != null && getClient.player != null) getClient.player.sendSystemMessage(message);
            else System.out.println("[chat] " + message.getString());
        }

        @Override
        public void sendError(Component message) {
            // Errors look the same as feedback here, whereas Fabric API shows them in red.
            sendFeedback(message);
        }

        @Override
        public LocalPlayer getPlayer() {
            return getClient.player;
        }
    }
}
