/*
 * Client entry point that wires the cosmetics feature into the game. At startup it loads emotes
 * and the saved selection, registers network payloads and handlers, key mappings and background
 * services, and adds CosmeticLayer to player-model renderers. Incoming State and PlayEmote
 * payloads for other players go to CosmeticsState. Outgoing Select and Emote payloads are sent
 * from there once the server accepts them. The selection is resent when the server registers the
 * Select channel, and other players' state is dropped on disconnect. Each end of a client tick
 * runs the update and store ticks and opens the menu or emote wheel on key presses.
 */
package de.welrovel.client;

import de.welrovel.client.cosmetic.BBCosmetics;
import de.welrovel.client.cosmetic.RemoteCatalog;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.CrimeClient;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.gui.EmoteWheelScreen;
import de.welrovel.client.net.Payloads;
import de.welrovel.client.render.CosmeticLayer;
import de.welrovel.client.update.UpdateCheck;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelroVelClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("WelroVel");

    private static KeyMapping openMenu;
    private static KeyMapping openEmotes;

    @Override
    public void onInitializeClient() {
        Emote.load();
        CosmeticsConfig.load();
        registerNetworking();
        registerKeys();
        CrimeClient.init();
        UpdateCheck.start();
        RemoteCatalog.start();
        Store.start();
        BBCosmetics.warmUp();

        // Only player-model renderers get the cosmetic layer.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            if (renderer instanceof AvatarRenderer<?> avatarRenderer) {
                helper.register(new CosmeticLayer(avatarRenderer));
            }
        });
    }

    private static void registerNetworking() {
        // Both serverbound types must be registered for ClientPlayNetworking to encode them;
        // CosmeticsState checks canSend for these types before sending.
        PayloadTypeRegistry.serverboundPlay().register(Payloads.Select.TYPE, Payloads.Select.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Payloads.Emote.TYPE, Payloads.Emote.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Payloads.State.TYPE, Payloads.State.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Payloads.PlayEmote.TYPE, Payloads.PlayEmote.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(Payloads.State.TYPE, (payload, ctx) -> {
            // Our own state is kept locally — ignore it.
            if (!payload.player().equals(ctx.player().getUUID())) {
                // An empty selection string makes setRemote remove that player's cosmetics instead
                // of storing them.
                CosmeticsState.setRemote(payload.player(), payload.selection());
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(Payloads.PlayEmote.TYPE, (payload, ctx) -> {
            // An id this client does not know resolves to null and the emote is dropped.
            Emote emote = Emote.byId(payload.emote());
            // Our own emote was already started locally when it was sent; don't replay it.
            if (emote != null && !payload.player().equals(ctx.player().getUUID())) {
                CosmeticsState.startEmote(payload.player(), emote);
            }
        });

        // Resync once the server registers the selection channel.
        ServerboundPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            if (channels.contains(Payloads.Select.TYPE.id())) {
                // client.execute runs syncSelection on the client's main thread, where the
                // selection and connection are read.
                client.execute(CosmeticsState::syncSelection);
            }
        });

        // Forget other players' state on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CosmeticsState.clearRemote());

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Runs on every join, so the catalog check and store refresh repeat per server
            // connection.
            RemoteCatalog.checkLater();
            Store.refresh();
        });
    }

    private static void registerKeys() {
        KeyMapping.Category category =
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("welrovel", "main"));

        // Both mappings go into the one category registered above, so they appear together in the
        // controls list.
        openMenu = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.welrovel.menu",
                14,
                category));
        openEmotes = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.welrovel.emotes",
                5,
                category));

        // Registered after both key mappings are assigned, because tick reads them on every tick.
        ClientTickEvents.END_CLIENT_TICK.register(WelroVelClient::tick);
    }

    /** The emote wheel's key mapping. */
    public static KeyMapping emoteKey() {
        return openEmotes;
    }

    private static void tick(Minecraft client) {
        UpdateCheck.tick(client);
        Store.tick(client);

        // The loop drains every queued press in one tick; presses made while a screen is open are
        // consumed and discarded rather than kept for later.
        while (openMenu.consumeClick()) {
            if (client.gui.screen() == null) {
                // screen() is null at this point, so the cosmetics screen gets null as its parent.
                client.gui.setScreen(Screens.cosmetics(client.gui.screen()));
            }
        }

        // Only when no screen is open.
        while (openEmotes.consumeClick()) {
            if (client.gui.screen() == null) {
                // Each accepted press opens a fresh wheel instance.
                client.gui.setScreen(new EmoteWheelScreen());
            }
        }
    }
}
