/*
 * Sets up the client's key mappings, connects the modules, commands and saved config, adds two HUD
 * layers and runs every feature once per client tick. init must run first: it fills the key fields
 * and registers tick, so tick only starts running after init. Keys are read by draining their
 * queued presses each tick. Most keys act only while no screen is open. Held keys such as zoom and
 * freelook are passed on as a boolean that is also false while a screen is open.
 */
package de.welrovel.client.crime;

import com.mojang.blaze3d.platform.InputConstants;

import de.welrovel.client.compat.DynamicLightsCompat;
import de.welrovel.client.compat.VoxyCompat;
import de.welrovel.client.compat.xaero.XaeroCompat;
import de.welrovel.client.cosmetic.DevCommands;
import de.welrovel.client.crime.feature.AutoReconnect;
import de.welrovel.client.crime.feature.CenterCommand;
import de.welrovel.client.crime.feature.ChatMentions;
import de.welrovel.client.crime.feature.ClientStats;
import de.welrovel.client.crime.feature.CombatTracker;
import de.welrovel.client.crime.feature.DropProtection;
import de.welrovel.client.crime.feature.DurabilityWarning;
import de.welrovel.client.crime.feature.Freecam;
import de.welrovel.client.crime.feature.Freelook;
import de.welrovel.client.crime.feature.Glint;
import de.welrovel.client.crime.feature.HitColor;
import de.welrovel.client.crime.feature.KillEffects;
import de.welrovel.client.crime.feature.LowHealth;
import de.welrovel.client.crime.feature.NightVision;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.feature.PauseButtons;
import de.welrovel.client.crime.feature.WaypointCommand;
import de.welrovel.client.crime.feature.Waypoints;
import de.welrovel.client.crime.feature.Zoom;
import de.welrovel.client.crime.feature.clips.ClipRecorder;
import de.welrovel.client.crime.gui.HudEditorScreen;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.click.ClickGuiScreen;
import de.welrovel.client.crime.module.HudLayout;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.DiscordPresence;
import de.welrovel.client.crime.social.NametagParticles;
import de.welrovel.client.crime.social.Social;
import de.welrovel.client.crime.social.Spotify;
import de.welrovel.client.crime.watch.Watch;
import de.welrovel.client.crime.watch.WatchScreen;
import de.welrovel.client.mousewheelie.MouseWheelie;
import de.welrovel.client.mousewheelie.client.MWClient;
import de.welrovel.client.render.CapePhysics;
import de.welrovel.client.update.UpdateCommand;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Client side of CrimeClient: key mappings, the HUD and the per-tick updates
 * of all features.
 */
public final class CrimeClient {
    /**
     * These fields stay null until init runs, so the accessors below return null before that.
     */
    private static KeyMapping menuKey;
    private static KeyMapping clickGuiKey;
    private static KeyMapping zoomKey;
    private static KeyMapping freelookKey;
    private static KeyMapping freecamKey;
    private static KeyMapping waypointKey;
    private static KeyMapping profileKey;
    private static KeyMapping clipKey;
    private static KeyMapping watchKey;

    private CrimeClient() {}

    public static void init() {
        // All keys share this one category, so they are grouped together in the controls menu.
        KeyMapping.Category category = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("welrovel", "client"));
        menuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.client_menu",
            229, category));
        clickGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.click_gui",
            228, category));
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.zoom",
            6, category));
        freelookKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.freelook",
            226, category));
        waypointKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.waypoint",
            17, category));
        // unbelegt
        profileKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.profile",
            InputConstants.UNKNOWN.getValue(), category));
        freecamKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.freecam",
            63, category));
        clipKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.clip",
            65, category));
        watchKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.welrovel.watch",
            18, category));

        // Modules.init gets the zoom, freelook and waypoint keys. The clip, freecam and click-GUI
        // keys go to their modules right after, once Modules is set up.
        Modules.init(zoomKey, freelookKey, waypointKey);
        Modules.replayClips.key(clipKey);
        Modules.freecam.key(freecamKey);
        Modules.clickGui.key(clickGuiKey);
        WaypointCommand.register();
        UpdateCommand.register();
        CenterCommand.register();
        MWClient.init();
        Watch.init();
        DevCommands.register();
        // Runs after the modules and Watch.init, so CrimeConfig.load reads saved settings into
        // every module and every UI part registered so far. UI parts registered later read the
        // same saved data when they call registerUi. If no language is saved, load also asks Lang
        // to detect one on the next tick.
        CrimeConfig.load();

        // module HUD, drawn before the vanilla chat
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
            Identifier.fromNamespaceAndPath("welrovel", "crimeclient_hud"),
            (g, delta) -> renderHud(g));

        // low-health overlay, drawn before the hotbar
        HudElementRegistry.attachElementBefore(VanillaHudElements.HOTBAR,
            Identifier.fromNamespaceAndPath("welrovel", "low_health"),
            (g, delta) -> {
                Minecraft mc = Minecraft.getInstance();
                // Uses the same checks as renderHud: a hidden HUD, the debug overlay or an open
                // HUD editor skips the low-health overlay.
                if (mc.gui.hud.isHidden() || mc.debugEntries.isOverlayVisible()
                    || mc.gui.screen() instanceof HudEditorScreen) return;
                LowHealth.draw(g, mc);
            });

        // Every per-tick update in this class runs from this one end-of-tick hook.
        ClientTickEvents.END_CLIENT_TICK.register(CrimeClient::tick);
        AutoReconnect.init();
        PauseButtons.init();
        DropProtection.init();
        Notify.init();
        ChatMentions.init();
        Spotify.start();
    }

    public static KeyMapping zoomKey() { return zoomKey; }
    public static KeyMapping clickGuiKey() { return clickGuiKey; }
    public static KeyMapping freelookKey() { return freelookKey; }

    /**
     * Keeps each module's fade value from frame to frame, so a toggled module fades in or out
     * instead of popping.
     */
    private static final Anim.Tracks HUD_SHOWN = new Anim.Tracks();

    private static void renderHud(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden() || mc.debugEntries.isOverlayVisible()) return;
        if (mc.gui.screen() instanceof HudEditorScreen) return;
        // Draw order sets stacking: waypoints come first, then the module HUD after the saved
        // layout is applied, then notifications on top.
        Waypoints.draw(g, mc);
        // apply the saved layout before drawing
        HudLayout.apply(mc, g.guiWidth(), g.guiHeight());
        for (HudModule m : Modules.hud()) {
            // modules fade in/out
            float shown = HUD_SHOWN.get(m, m.enabled(), 14f);
            // A disabled module keeps rendering until its fade value drops to 0.01 or below.
            // Modules that are fully faded out are skipped.
            if (shown > 0.01f) m.render(g, mc, false, shown, 0f, 0f);
        }
        Notify.draw(g, mc);
    }

    private static void tick(Minecraft mc) {
        // Each loop drains every press queued this tick. Presses made while a screen is open are
        // still used up here and thrown away, so they never act later.
        while (menuKey.consumeClick()) {
            if (mc.gui.screen() == null) mc.gui.setScreen(Screens.menu(null));
        }
        while (clickGuiKey.consumeClick()) {
            if (mc.gui.screen() == null && Modules.clickGui.enabled())
                mc.gui.setScreen(new ClickGuiScreen(null));
        }
        // Tasten nur ingame, nicht bei offenem Screen
        while (waypointKey.consumeClick()) {
            if (mc.gui.screen() == null) Waypoints.toggle(mc);
        }
        while (freecamKey.consumeClick()) {
            if (mc.gui.screen() == null) Freecam.toggle(mc);
        }
        while (watchKey.consumeClick()) {
            if (mc.gui.screen() == null) mc.gui.setScreen(new WatchScreen(null));
        }
        while (clipKey.consumeClick()) ClipRecorder.save(mc);
        // Profiles.cycle loads the next profile in alphabetical order and wraps around. With no
        // current profile, indexOf returns -1, so (−1 + 1) % size picks the first profile.
        while (profileKey.consumeClick()) {
            if (mc.gui.screen() == null) Profiles.cycle();
        }
        // Zoom and freelook receive true only while their key is held and no screen is open.
        boolean ingame = mc.gui.screen() == null;
        Zoom.tick(mc, ingame && zoomKey.isDown());
        // kein Freelook, solange Freecam aktiv ist
        Freelook.tick(mc,
            ingame && freelookKey.isDown() && !Freecam.active());
        Freecam.tick(mc);
        Glint.tick(mc);
        NightVision.tick(mc);
        // Does nothing unless CrimeConfig.load asked for detection. It then picks German or
        // English once, as soon as the game options and the language module exist.
        Lang.tick(mc);
        ClientStats.tick(mc);
        CombatTracker.tick(mc);
        HitColor.update();
        Waypoints.tick(mc);
        XaeroCompat.tick(mc);
        VoxyCompat.tick(mc);
        DynamicLightsCompat.tick(mc);
        KillEffects.tick(mc);
        Social.tick(mc);
        DiscordPresence.tick(mc);
        CapePhysics.tick(mc);
        // Runs before MWClient.tick, so that tick sees the values synced from the modules this
        // tick.
        MouseWheelie.syncFromModules();
        MWClient.tick();
        Watch.tick(mc);
        NametagParticles.tick(mc);
        // Haltbarkeits-Warnung nur, wenn das Modul eingeschaltet ist
        if (Modules.durability.enabled())
            DurabilityWarning.tick(mc);
        // Runs last, after every feature update above.
        Modules.tick(mc);
    }
}
