/*
 * Builds the client's registry of feature modules, HUD elements and their settings, and answers
 * lookups over it. init constructs each module in a fixed order and passes it through add, which
 * appends it to ALL and, for HudModule instances, also to HUD; that order is the order every query
 * and tick sees. Visibility rules between settings are lambdas stored by visibleIf or shownIf and
 * evaluated later, so they can read static fields assigned further down in init. The private row
 * providers coords, worldTime, items and ping fill label/value pairs for text HUDs, and return
 * sample rows when the preview flag is set and no world or player exists. The public fields and
 * the lists stay null or empty until init has run.
 */
package de.welrovel.client.crime.module;

import de.welrovel.client.compat.DynamicLightsCompat;
import de.welrovel.client.compat.ModrinthInstaller;
import de.welrovel.client.compat.VoxyCompat;
import de.welrovel.client.compat.xaero.XaeroCompat;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.ClientStats;
import de.welrovel.client.crime.feature.CombatTracker;
import de.welrovel.client.crime.feature.DropProtection;
import de.welrovel.client.crime.feature.Glint;
import de.welrovel.client.crime.feature.HitColor;
import de.welrovel.client.crime.feature.KillEffects;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.feature.SwapHelper;
import de.welrovel.client.crime.feature.Waypoints;
import de.welrovel.client.crime.gui.CategoryEditScreen;
import de.welrovel.client.crime.gui.KeywordsScreen;
import de.welrovel.client.crime.gui.PlayersScreen;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.WaypointScreen;
import de.welrovel.client.crime.gui.click.ClickGuiScreen;
import de.welrovel.client.crime.module.hud.ArmorHud;
import de.welrovel.client.crime.module.hud.CompassHud;
import de.welrovel.client.crime.module.hud.EffectsHud;
import de.welrovel.client.crime.module.hud.FrameGraphHud;
import de.welrovel.client.crime.module.hud.KeystrokesHud;
import de.welrovel.client.crime.module.hud.WatermarkHud;
import de.welrovel.client.crime.module.setting.ActionSetting;
import de.welrovel.client.crime.module.setting.BoolSetting;
import de.welrovel.client.crime.module.setting.ChoiceSetting;
import de.welrovel.client.crime.module.setting.ListSetting;
import de.welrovel.client.crime.module.setting.SliderSetting;
import de.welrovel.client.crime.social.NametagStyle;
import de.welrovel.client.crime.watch.WatchHud;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class Modules {
    /**
     * All members are static, so the private constructor only blocks instantiation.
     */
    private Modules() {}

    /**
     * Registration order of every module, including HUD elements; all, byCategory, favorites, byId
     * and tick all walk this list front to back.
     */
    private static final List<Module> ALL = new ArrayList<>();
    /**
     * Subset of ALL holding only the HudModule instances, kept in the same relative order as in
     * ALL.
     */
    private static final List<HudModule> HUD = new ArrayList<>();

    /**
     * These public handles are null until init assigns them, so reading one before init runs gives
     * null rather than a module or setting.
     */
    public static Module scoreboardNumbers, tabPing, hideBossbar;
    public static Module crosshair, hitColor;
    public static BoolSetting swapMace, swapMaceFalling, swapLunge;
    public static Module swapHelper;
    public static ChoiceSetting hitColorChoice;
    public static Module tntTimer, noHurtCam, lowFire,
            zoom, freelook, freecam, fullbright, blockOutline;
    public static SliderSetting freecamSpeed, freecamRange;
    public static Module glint, clearWeather, lowHealth, itemPhysics, saturation, noFog, motionBlur, wavyCapes, skinLayers3d;
    public static ChoiceSetting blurMode, wavyMode, wavyStyle;
    public static BoolSetting wavyWind;
    public static SliderSetting wavyGravity, wavyStrength, wavySpeed;
    public static BoolSetting skinLayersHead, skinLayersBody, skinLayersArms, skinLayersLegs;
    public static SliderSetting skinLayersThickness, skinLayersRange;
    public static Module hideArmor;
    public static BoolSetting hideHelmet, hideChestplate, hideLeggings, hideBoots;
    public static Module dynamicLights;
    public static ChoiceSetting dynamicLightsMode;
    public static Module inventoryTweaks, autoSprint, toggleSneak, toggleSprint, autoReconnect, replayClips, chatCompact, chatTime, chatGifs, chatLiveNames, chatMentions, autoUpdate;
    public static BoolSetting invSort, invRefill, invRefillOffhand, invToolPick, invDropModifier, invScroll, invScrollInvert, invQuickCraft, chatMentionsSound, chatMentionsAway;
    public static ChoiceSetting invSortMode, chatMentionsColor, replayClipQuality, replayClipFps;
    public static SliderSetting replayClipLength, reconnectSeconds;
    public static ListSetting chatMentionsWords;
    public static Module dropProtect;
    public static BoolSetting dropProtectSwords, dropProtectAxes, dropProtectTools, dropProtectRanged, dropProtectArmor, dropProtectTotem, dropProtectEnchanted, dropProtectTwice;
    public static ListSetting dropProtectList;
    public static Module waypoints;
    public static WatchHud watchParty;
    public static SliderSetting watchVolume;
    public static ChoiceSetting watchQuality;
    public static SliderSetting glintStrength, glintSpeed, lowHealthHearts, chatGifRows;
    public static ChoiceSetting glintColor;
    public static SliderSetting saturationAmount;
    public static SliderSetting blurStrength;
    public static SliderSetting crosshairSize, crosshairGap, crosshairThickness, fullbrightGamma;
    public static BoolSetting crosshairOutline, crosshairHitMarker, noFogBorder;
    public static ChoiceSetting crosshairShape, crosshairColor, fullbrightMode, blockOutlineColor;
    public static SliderSetting blockOutlineWidth;
    public static BoolSetting waypointMarkers, waypointLookOnly, waypointCompass, deathPoint; public static SliderSetting waypointRange;
    public static ChoiceSetting waypointSize, waypointDisplay;
    public static Module xaero;
    public static BoolSetting xaeroSync, xaeroHideMarkers;
    public static Module notifications, durability;
    public static SliderSetting durabilityPercent;
    public static BoolSetting durabilitySound;
    public static Module killEffects; public static ChoiceSetting killEffectsStyle;
    public static BoolSetting killEffectsSound, killEffectsPlayersOnly;
    public static Module cosmeticRange; public static SliderSetting cosmeticRangeBlocks;
    public static Module othersCosmetics, cosmeticGlow; public static BoolSetting othersHideArmor;
    public static Module backgroundFps; public static SliderSetting backgroundFpsLimit;
    public static Module fpsMode; public static SliderSetting fpsModeEntities, fpsModeBlockEntities;
    public static ChoiceSetting fpsModeParticles; public static BoolSetting fpsModeClouds;
    public static Module voxy; public static SliderSetting voxyDistance;
    public static Module spotify; public static ChoiceSetting spotifyPause;
    public static BoolSetting spotifyEqualizer, spotifyProgress, spotifyOthers;
    public static ChoiceSetting spotifyVisibility;
    public static Module discord; public static BoolSetting discordServer, discordTime;
    public static Module nametag; public static Module hudBackground;
    public static ChoiceSetting hudShape;
    public static Module textShadow; public static CycleModule accent;
    public static SliderSetting chromaSpeed;
    public static CycleModule animations;
    public static Module customTitle, menuDesign; public static ChoiceSetting menuBackground, menuUi, glassSky, menuColumns, menuCardSize;
    public static ChoiceSetting nametagColor, nametagGradient, nametagEffect;
    public static ChoiceSetting nametagBadge, nametagAura, nametagSymbol;
    public static BoolSetting nametagOwn, nametagBold, nametagItalic, nametagUnderline, nametagGlow, nametagLit, nametagBob, nametagThroughWalls, nametagRankIcon;
    public static SliderSetting nametagSpeed;
    public static Module othersNametags; public static Module pauseButtons, clickGui, inventoryDesign, hotbarDesign;
    public static CycleModule language; public static ChoiceSetting clickGuiWidth;

    /**
     * Registers everything in one pass, grouped by category. Each setting is attached to the
     * module just created through module.setting, and the returned setting is kept in a static
     * field so features can read its value directly. The three key mappings are handed to the
     * zoom, freelook and waypoints modules through key(). Because add only appends, the sequence
     * of calls here fixes the display order inside each category.
     */
    public static void init(KeyMapping zoomKey, KeyMapping freelookKey, KeyMapping waypointKey) {
        // HUD
        add(new WatermarkHud());
        // Each lambda receives the client, the preview flag and an output list, and adds one
        // String pair per row: a label and its value. The last two numbers of the left-column text
        // HUDs step by 18 from one element to the next (20, 38, 56, and so on).
        add(new TextHud("fps", "FPS", "Bilder pro Sekunde", true, 0f, 0f, 2, 20, (mc, p, o) ->
                o.add(new String[]{"FPS", String.valueOf(mc.getFps())})));
        // ClientStats.cps is called with true and then false, giving the two numbers shown as left
        // and right clicks separated by " | ".
        add(new TextHud("cps", "CPS", "Klicks pro Sekunde (links | rechts)", true, 0f, 0f, 2, 38, (mc, p, o) ->
                o.add(new String[]{"CPS", ClientStats.cps(true) + " | " + ClientStats.cps(false)})));
        add(new TextHud("coords", "Koordinaten", "Position, Blickrichtung und Biom", true, 0f, 0f, 2, 56,
                Modules::coords));
        add(new KeystrokesHud());
        add(new ArmorHud());
        add(new EffectsHud());
        add(new TextHud("ping", "Ping", "Verbindung zum Server", false, 0f, 0f, 2, 114, Modules::ping));
        // Value chain: the server's ip in multiplayer, the singleplayer label when an integrated
        // server runs, a sample address only in preview, and "-" otherwise.
        add(new TextHud("server", "Server", "Adresse des Servers", false, 0f, 0f, 2, 132, (mc, p, o) -> {
            ServerData server = mc.getCurrentServer();
            o.add(new String[]{"Server", server != null ? server.ip
                    : mc.hasSingleplayerServer() ? "Einzelspieler" : p ? "server.example" : "-"});
        }));
        // Locale.ROOT keeps the decimal point a dot whatever the system locale, so 3.456 is shown
        // as "3.46 m/s" and never "3,46 m/s".
        add(new TextHud("speed", "Tempo", "Laufgeschwindigkeit in Blöcken pro Sekunde", false, 0f, 0f, 2, 150,
                (mc, p, o) ->
                o.add(new String[]{"Tempo", String.format(Locale.ROOT, "%.2f m/s", ClientStats.speed())})));
        // Reads the local wall clock, not the game clock, and shows hours and minutes zero-padded,
        // so 9:05 becomes "09:05".
        add(new TextHud("clock", "Uhrzeit", "Echte Uhrzeit", false, 0.5f, 0f,
                0, 2, (mc, p, o) -> {
            LocalTime t = LocalTime.now();
            o.add(new String[]{"", String.format(Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute())});
        }));
        add(new CompassHud());
        add(new TextHud("world_time", "Ingame-Zeit", "Tag und Uhrzeit in der Minecraft-Welt", false, 0.5f, 0f,
                0, 39, Modules::worldTime));
        add(new TextHud("session", "Sitzungszeit", "Wie lange du schon auf dem Server oder in der Welt bist", false, 0.5f, 0f,
                0, 57, (mc, p, o) -> o.add(new String[]{"Sitzung", ClientStats.session(p)})));
        // Unlike the left-column HUDs, this one uses 1f, 1f with negative offsets (-60, -2),
        // matching its placement near the opposite corner.
        add(new TextHud("items", "Item-Zähler", "Totems, Goldäpfel, Enderperlen und Pfeile im Inventar", false, 1f, 1f,
                -60, -2, Modules::items));
        add(new TextHud("memory", "Arbeitsspeicher", "Belegter Arbeitsspeicher", false, 0f, 0f, 2, 168, (mc, p, o) -> {
            Runtime rt = Runtime.getRuntime();
            // Shifting right by 20 divides by 1,048,576, so the values are whole mebibytes,
            // truncated; 536,870,912 used bytes shows as 512. Used memory is total minus free
            // heap, while max is the ceiling the JVM may grow to.
            long used = (rt.totalMemory() - rt.freeMemory()) >> 20, max = rt.maxMemory() >> 20;
            o.add(new String[]{"RAM", used + " / " + max + " MB"});
        }));
        add(new FrameGraphHud());
        // The next three entries are plain toggle modules with no settings; the feature code
        // checks their state elsewhere.
        scoreboardNumbers = add(new Module("scoreboard_numbers", "Scoreboard ohne Zahlen",
                "Blendet die roten Zahlen rechts im Scoreboard aus", Category.HUD, false));
        tabPing = add(new Module("tab_ping", "Ping in der Tab-Liste",
                "Zeigt den Ping als Zahl statt als Balken", Category.HUD, true));
        hideBossbar = add(new Module("hide_bossbar", "Bossleiste ausblenden",
                "Keine Bossleisten oben am Bildschirm", Category.HUD, false));

        // Kampf
        add(new TextHud("reach", "Reichweite", "Abstand zum Ziel bei deinem letzten Schlag",
                Category.COMBAT, false, 1f, 0.5f, -2, -76, (mc, p, o) -> {
            // A negative reach counts as "no value yet": the row shows the sample 2.87 in preview
            // and "-" outside it. Non-negative values get two decimals with a dot separator.
            float r = CombatTracker.reach();
            o.add(new String[]{"Reichweite", r >= 0 ? String.format(Locale.ROOT, "%.2f", r) : p ? "2.87" : "-"});
        }));
        add(new TextHud("combo", "Combo-Zähler", "Treffer in Folge, ohne selbst getroffen zu werden",
                Category.COMBAT, false, 1f, 0.5f, -2, -58, (mc, p, o) -> {
            int combo = CombatTracker.combo();
            // The sample 3 replaces only a zero combo and only in preview; outside preview a combo
            // of 0 is shown as "0", not hidden.
            o.add(new String[]{"Combo", combo == 0 && p ? "3" : String.valueOf(combo)});
        }));
        crosshair = add(new Module("crosshair", "Eigenes Fadenkreuz",
                "Form, Farbe und Größe frei wählbar, mit Treffer-Marker", Category.COMBAT, false));
        // The option strings are indexed from 0, so index() values in the visibility lambdas below
        // refer to positions in this list.
        crosshairShape = crosshair.setting(new ChoiceSetting("shape", "Form", 1,
                "Kreuz", "Kreuz + Punkt", "Punkt", "Kreis", "T-Form"));
        crosshairColor = crosshair.setting(new ChoiceSetting("color", "Farbe", 1, Theme.COLOR_NAMES));
        // Index 2 is "Punkt" in the shape list above, and a dot has no size to set.
        crosshairSize = crosshair.setting(new SliderSetting("size", "Größe", 2, 10, 1, 5, " px"))
                .visibleIf(() -> crosshairShape.index() != 2);
        // Hidden for index 2 ("Punkt") and index 3 ("Kreis"), so the gap slider only appears for
        // the cross and T shapes.
        crosshairGap = crosshair.setting(new SliderSetting("gap", "Lücke", 0, 6, 1, 2, " px"))
                .visibleIf(() -> crosshairShape.index() != 2 && crosshairShape.index() != 3);
        crosshairThickness = crosshair.setting(new SliderSetting("thickness", "Dicke", 1, 3, 1, 1, " px"));
        crosshairOutline = crosshair.setting(new BoolSetting("outline", "Dunkler Rand", true));
        crosshairHitMarker = crosshair.setting(new BoolSetting("hit_marker", "Treffer-Marker", true));

        // Anonymous subclass so that toggling the module calls HitColor.update; the accent module
        // further down calls the same method when the theme cycles.
        hitColor = add(new Module("hit_color", "Trefferfarbe",
                "Andere Farbe für das Aufblinken getroffener Wesen", Category.COMBAT, false) {
            @Override protected void onToggle(boolean on) { HitColor.update(); }
        });
        hitColorChoice = hitColor.setting(new ChoiceSetting("color", "Farbe", 0, Theme.COLOR_NAMES));
        tntTimer = add(new Module("tnt_timer", "TNT-Timer",
                "Zeigt über gezündetem TNT, wann es explodiert", Category.COMBAT, true));
        killEffects = add(new Module("kill_effects", "Kill-Effekte",
                "Blitz, Flammen, Herzen, Totem oder Seelen, wenn dein Gegner fällt (nur bei dir)", Category.COMBAT, false));
        killEffectsStyle = killEffects.setting(new ChoiceSetting("style", "Effekt", 0,
                "Blitz", "Flammen", "Herzen", "Totem", "Seelen"));
        killEffectsSound = killEffects.setting(new BoolSetting("sound", "Ton", true));
        killEffectsPlayersOnly = killEffects.setting(new BoolSetting("players_only", "Nur bei Spielern", false));
        // The preview button plays the chosen kill effect near the player without needing a kill.
        killEffects.setting(new ActionSetting(
                "preview", "Vorschau", "Abspielen", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Without a loaded world or player there is nowhere to spawn the effect, so
                    // the button does nothing.
                    if (mc.level == null || mc.player == null) return;
                    // Closes the open settings screen first, so the effect plays in view of the
                    // world.
                    mc.gui.setScreen(null);
                    // The look vector is flattened by zeroing Y, normalised and scaled to 3,
                    // placing the effect 3 blocks ahead horizontally; looking along +X gives an
                    // offset of (3, 0, 0). Y comes from the player's feet, not the look direction.
                    Vec3 at = mc.player.position()
                            .add(mc.player.getLookAngle().multiply(1, 0, 1).normalize().scale(3));
                    KillEffects.play(mc.level, at.x, mc.player.getY(), at.z,
                            mc.player.getBbHeight(), killEffectsStyle.index());
                }));
        // shownIf gates whether byCategory and favorites list this module; tick does not check
        // shown(), so an enabled hidden module still ticks.
        swapHelper = add(new Module("swap_helper", "Swap-Helfer",
                "Nur für Devs: Beim Sprinten mit einem Linksklick, der kein Wesen trifft, kurz zum Lunge-Speer wechseln (Ausfall nach vorne), beim Schlag auf ein Wesen zum Mace, und gleich zurück",
                Category.COMBAT, false)).shownIf(SwapHelper::dev);
        swapMace = swapHelper.setting(new BoolSetting("mace", "Mace-Swap", true));
        // The falling-only option matters only while the mace swap is on, so it hides when
        // swapMace is off.
        swapMaceFalling = swapHelper.setting(new BoolSetting("mace_falling", "Mace nur beim Fallen (Smash)", true))
                .visibleIf(() -> swapMace.get());
        swapLunge = swapHelper.setting(new BoolSetting("lunge", "Lunge-Swap (Sprinten + Linksklick ohne Wesen)", true));
        noHurtCam = add(new Module("no_hurt_cam", "Kein Schadenswackeln",
                "Die Kamera wackelt nicht, wenn du Schaden nimmst", Category.COMBAT, false));
        lowFire = add(new Module("low_fire", "Weniger Feuer",
                "Feuer auf dem Bildschirm sitzt tiefer", Category.COMBAT, true));

        // Sicht
        zoom = add(new Module("zoom", "Zoom", "Halten zum Zoomen, Mausrad ändert die Stärke",
                Category.VISUAL, true).key(zoomKey));
        // key() attaches the key mapping passed into init; freecam below gets no key mapping here.
        freelook = add(new Module("freelook", "Freelook",
                "Halten, um dich umzusehen, ohne dich zu drehen", Category.VISUAL, true).key(freelookKey));
        freecam = add(new Module("freecam", "Freecam",
                "Drücken, um die Kamera frei fliegen zu lassen; sie kommt nicht durch Blöcke", Category.VISUAL, true));
        freecamSpeed = freecam.setting(new SliderSetting("speed", "Tempo", 2, 30, 1, 10, " Blöcke/s"));
        freecamRange = freecam.setting(new SliderSetting("range", "Maximaler Abstand", 8, 128, 8, 64, " Blöcke"));
        fullbright = add(new Module("fullbright", "Fullbright",
                "Alles hell, auch in Höhlen und nachts", Category.VISUAL, false));
        fullbrightMode = fullbright.setting(new ChoiceSetting("mode", "Modus", 1,
                "Gamma", "Nachtsicht", "Fullbright"));
        // Gamma percentage is only meaningful in mode 0 ("Gamma"), so the slider hides in the
        // night-vision and fullbright modes.
        fullbrightGamma = fullbright.setting(new SliderSetting("gamma", "Gamma", 200, 1500, 100, 1000, " %"))
                .visibleIf(() -> fullbrightMode.index() == 0);
        blockOutline = add(new Module("block_outline", "Blockumriss",
                "Farbe und Dicke des Rahmens um den anvisierten Block", Category.VISUAL, false));
        blockOutlineColor = blockOutline.setting(new ChoiceSetting("color", "Farbe", 0, Theme.COLOR_NAMES));
        blockOutlineWidth = blockOutline.setting(new SliderSetting("width", "Dicke", 1, 6, 0.5f, 2.5f, " px"));
        glint = add(new Module("glint", "Verzauberungs-Glanz",
                "Stärke, Tempo und Farbe des Glanzes auf verzauberten Items (nur bei dir)", Category.VISUAL, false));
        glintStrength = glint.setting(new SliderSetting("strength", "Stärke", 0, 300, 10, 100, " %"));
        glintSpeed = glint.setting(new SliderSetting("speed", "Tempo", 0, 400, 10, 100, " %"));
        glintColor = glint.setting(new ChoiceSetting("color", "Farbe", 0, Glint.COLORS));
        clearWeather = add(new Module("clear_weather", "Klarer Himmel",
                "Kein Regen und Gewitter, nur bei dir", Category.VISUAL, false));
        lowHealth = add(new Module("low_health", "Gesundheitswarnung",
                "Roter Rand am Bildschirm, wenn du wenig Leben hast", Category.VISUAL, false));
        // Threshold measured in hearts with half-heart steps, between 1 and 10.
        lowHealthHearts = lowHealth.setting(new SliderSetting("hearts", "Warnen ab", 1, 10, 0.5f, 3, " Herzen"));
        saturation = add(new Module("saturation", "Farbsättigung",
                "Macht die Welt bunter oder blasser (nur bei dir)", Category.VISUAL, false));
        saturationAmount = saturation.setting(new SliderSetting("amount", "Sättigung", 0, 200, 10, 140, " %"));
        itemPhysics = add(new Module("item_physics", "Item-Physik",
                "Gedroppte Items liegen flach am Boden, statt zu schweben und sich zu drehen", Category.VISUAL, false));
        noFog = add(new Module("no_fog", "Kein Nebel",
                "Entfernt den Nebel in der Luft (auch Regen, Nether, End). Unter Wasser, in Lava und bei Blindheit bleibt er",
                Category.VISUAL, false));
        noFogBorder = noFog.setting(new BoolSetting("border", "Auch am Sichtweiten-Rand", true));
        motionBlur = add(new Module("motion_blur", "Bewegungsunschärfe",
                "Motion Blur wie bei Badlion oder Lunar, mit verschiedenen Arten", Category.VISUAL, false));
        blurMode = motionBlur.setting(new ChoiceSetting("mode", "Art", 0, "Badlion", "Sanft", "Kamera", "Tempo"));
        blurStrength = motionBlur.setting(new SliderSetting("strength", "Stärke", 10, 100, 5, 50, " %"));
        wavyCapes = add(new Module("wavy_capes", "Wehende Umhänge",
                "Umhänge mit Physik wie bei Wavey Capes: schwingen beim Laufen, Springen und Drehen",
                Category.VISUAL, true));
        // Mode 0 is "Physik" and mode 1 is "Wellen"; the wind, gravity and speed settings below
        // hide or show by this index.
        wavyMode = wavyCapes.setting(new ChoiceSetting("mode", "Bewegung", 0, "Physik", "Wellen"));
        wavyStyle = wavyCapes.setting(new ChoiceSetting("style", "Stil", 0, "Glatt", "Blockig"));
        wavyWind = wavyCapes.setting(new BoolSetting("wind", "Wind", true));
        // Wind and gravity show for mode 0 ("Physik"), speed for mode 1 ("Wellen").
        wavyWind.visibleIf(() -> wavyMode.index() == 0);
        // visibleIf is called on the stored field here instead of chained, which has the same
        // effect because the lambda reads wavyMode when evaluated.
        wavyGravity = wavyCapes.setting(new SliderSetting("gravity", "Schwerkraft", 20, 200, 10, 100, " %"));
        wavyGravity.visibleIf(() -> wavyMode.index() == 0);
        wavyStrength = wavyCapes.setting(new SliderSetting("strength", "Stärke", 0, 200, 10, 100, " %"));
        wavySpeed = wavyCapes.setting(new SliderSetting("speed", "Tempo", 20, 200, 10, 100, " %"));
        wavySpeed.visibleIf(() -> wavyMode.index() == 1);
        skinLayers3d = add(new Module("skin_layers_3d", "3D-Skin-Ebenen",
                "Die zweite Skin-Ebene (Hut, Jacke, Ärmel, Hose) steht als kleine Würfel ab, wie bei 3D Skin Layers",
                Category.VISUAL, false));
        skinLayersHead = skinLayers3d.setting(new BoolSetting("head", "Kopf", true));
        skinLayersBody = skinLayers3d.setting(new BoolSetting("body", "Körper", true));
        skinLayersArms = skinLayers3d.setting(new BoolSetting("arms", "Arme", true));
        skinLayersLegs = skinLayers3d.setting(new BoolSetting("legs", "Beine", true));
        skinLayersThickness = skinLayers3d.setting(new SliderSetting("thickness", "Dicke", 0.5f, 1.5f, 0.1f, 0.8f, " px"));
        skinLayersRange = skinLayers3d.setting(new SliderSetting("range", "Sichtweite", 4, 64, 2, 16, " Blöcke"));
        hideArmor = add(new Module("hide_armor", "Eigene Rüstung ausblenden",
                "Deine Rüstung ist unsichtbar, auch für andere mit CrimeClient (am Server bleibt sie an)",
                Category.VISUAL, false));
        hideHelmet = hideArmor.setting(new BoolSetting("helmet", "Helm", true));
        hideChestplate = hideArmor.setting(new BoolSetting("chestplate", "Brustplatte", true));
        hideLeggings = hideArmor.setting(new BoolSetting("leggings", "Hose", true));
        hideBoots = hideArmor.setting(new BoolSetting("boots", "Schuhe", true));
        dynamicLights = add(new Module("dynamic_lights", "Dynamische Lichter",
                "Fackeln, Laternen und andere Lichtquellen in der Hand oder am Boden leuchten die Umgebung aus (LambDynamicLights)",
                Category.VISUAL, true));
        // This install button and the two entries after it are mutually exclusive: it shows only
        // while DynamicLightsCompat.installed() is false, and the mode and settings entries only
        // while it is true.
        dynamicLights.setting(new ActionSetting(
                "install", "LambDynamicLights", "Installieren",
                () -> ModrinthInstaller.install("LambDynamicLights", "lambdynamiclights")))
                .visibleIf(() -> !DynamicLightsCompat.installed());
        dynamicLightsMode = dynamicLights.setting(new ChoiceSetting("mode", "Modus", 2,
                "Am schnellsten", "Schnell", "Schön"))
                .visibleIf(DynamicLightsCompat::installed);
        dynamicLights.setting(new ActionSetting(
                "settings", "Weitere Einstellungen", "Öffnen",
                () -> DynamicLightsCompat.openSettings(Minecraft.getInstance())))
                .visibleIf(DynamicLightsCompat::installed);

        // Komfort
        inventoryTweaks = add(new Module("inventory_tweaks", "Inventar-Komfort",
                "Mouse Wheelie eingebaut: Mittelklick sortiert (Shift: nach Anzahl, Strg: nach Name), "
                        + "Mausrad verschiebt Items, Shift/Strg + Ziehen verschiebt Stapel, "
                        + "Leertaste + Klick füllt auf, Alt wirft weg, die Hand füllt sich nach",
                Category.UTILITY, true));
        // The sort mode choice below depends on this switch and hides when sorting is off.
        invSort = inventoryTweaks.setting(new BoolSetting("sort", "Sortieren mit Mittelklick", true));
        invSortMode = inventoryTweaks.setting(new ChoiceSetting("sort_mode", "Sortieren nach", 0,
                "Kreativ-Reihenfolge", "Name", "Anzahl", "ID"));
        // Visibility is re-checked through the lambda each time, so flipping invSort shows or
        // hides the mode immediately without rebuilding settings.
        invSortMode.visibleIf(() -> invSort.get());
        invScroll = inventoryTweaks.setting(new BoolSetting("scroll", "Mausrad verschiebt Items", true));
        invScrollInvert = inventoryTweaks.setting(new BoolSetting("scroll_invert", "Mausrad umkehren", false))
                .visibleIf(() -> invScroll.get());
        invRefill = inventoryTweaks.setting(new BoolSetting("refill", "Hand auffüllen", true));
        invRefillOffhand = inventoryTweaks.setting(new BoolSetting("refill_offhand", "Auch die Nebenhand", true))
                .visibleIf(() -> invRefill.get());
        invToolPick = inventoryTweaks.setting(new BoolSetting("tool_pick", "Mittelklick wählt das passende Werkzeug", true));
        invQuickCraft = inventoryTweaks.setting(new BoolSetting("quick_craft", "Rechtsklick: sofort craften und handeln", true));
        invDropModifier = inventoryTweaks.setting(new BoolSetting("drop_modifier", "Alt + Klick wirft weg", true));
        autoSprint = add(new Module("auto_sprint", "Auto-Sprint",
                "Sprintet automatisch, wenn du nach vorne läufst", Category.UTILITY, false));
        // Unlike the other modules, these two keep no state of their own; vanillaToggle maps them
        // onto the game's toggle-crouch and toggle-sprint options.
        toggleSneak = add(vanillaToggle("toggle_sneak", "Toggle-Schleichen",
                "Schleichen-Taste einmal drücken statt halten", mc -> mc.options.toggleCrouch()));
        toggleSprint = add(vanillaToggle("toggle_sprint", "Toggle-Sprinten",
                "Sprint-Taste einmal drücken statt halten", mc -> mc.options.toggleSprint()));
        autoReconnect = add(new Module("auto_reconnect", "Auto-Reconnect",
                "Verbindet nach einem Verbindungsabbruch neu", Category.UTILITY, false));
        reconnectSeconds = autoReconnect.setting(new SliderSetting("seconds", "Wartezeit", 3, 30, 1, 5, " s"));
        replayClips = add(new Module("replay_clips", "Replay-Clips",
                "Hält die letzten Sekunden als Video bereit, Taste F8 speichert sie in den Ordner clips (kostet etwas Leistung)",
                Category.UTILITY, false));
        replayClipLength = replayClips.setting(new SliderSetting("length", "Länge", 10, 60, 5, 30, " s"));
        replayClipQuality = replayClips.setting(new ChoiceSetting("quality", "Auflösung", 1, "480p", "720p", "1080p"));
        replayClipFps = replayClips.setting(new ChoiceSetting("fps", "Bilder pro Sekunde", 1, "15", "20", "30"));
        chatCompact = add(new Module("chat_compact", "Chat zusammenfassen",
                "Gleiche Nachrichten hintereinander werden zu einer mit (x3)", Category.UTILITY, true));
        chatTime = add(new Module("chat_time", "Chat-Uhrzeit",
                "Uhrzeit vor jeder Chatnachricht", Category.UTILITY, false));
        chatGifs = add(new Module("chat_gifs", "GIFs im Chat",
                "GIF-Links (alle .gif-Links, Giphy, Tenor, Imgur) im Chat werden als animiertes Bild angezeigt", Category.UTILITY, true));
        chatGifRows = chatGifs.setting(new SliderSetting("rows", "Größe", 3, 12, 1, 6, " Zeilen"));
        chatLiveNames = add(new Module("chat_live_names", "Live-Namen im Chat",
                "Farbige Namen im Chat bewegen sich mit und zeigen Änderungen sofort", Category.UTILITY, true));
        chatMentions = add(new Module("chat_mentions", "Chat-Erwähnungen",
                "Hebt deinen Namen und deine Stichwörter in fremden Chatnachrichten hervor und spielt einen Ton",
                Category.UTILITY, true));
        chatMentionsColor = chatMentions.setting(new ChoiceSetting("color", "Farbe", 1,
                "Theme-Farbe", "Gelb", "Grün", "Aqua", "Rot"));
        chatMentionsSound = chatMentions.setting(new BoolSetting("sound", "Ton", true));
        chatMentionsAway = chatMentions.setting(new BoolSetting("away", "Im Hintergrund melden", true));
        // The keyword list has no visible row of its own; it is edited through the KeywordsScreen
        // opened by the action below.
        chatMentionsWords = chatMentions.setting(new ListSetting("words"));
        // The new screen receives the currently open screen as its constructor argument; the other
        // editor actions in init follow the same pattern.
        chatMentions.setting(new ActionSetting(
                "edit_words", "Stichwörter", "Bearbeiten", () ->
                Minecraft.getInstance().gui.setScreen(new KeywordsScreen(
                        Minecraft.getInstance().gui.screen()))));
        autoUpdate = add(new Module("auto_update", "Automatische Updates",
                "Lädt neue Versionen im Hintergrund, beim nächsten Start sind sie aktiv", Category.UTILITY, true));
        dropProtect = add(new Module("drop_protect", "Wegwerf-Schutz",
                "Q wirft ausgewählte Items wie Schwerter nicht aus Versehen weg", Category.UTILITY, true));
        dropProtectSwords = dropProtect.setting(new BoolSetting("swords", "Schwerter und Speere", true));
        dropProtectAxes = dropProtect.setting(new BoolSetting("axes", "Äxte", true));
        dropProtectRanged = dropProtect.setting(new BoolSetting("ranged", "Bogen, Armbrust, Dreizack, Streitkolben", true));
        dropProtectTools = dropProtect.setting(new BoolSetting("tools", "Spitzhacken, Schaufeln, Hacken", false));
        dropProtectArmor = dropProtect.setting(new BoolSetting("armor", "Rüstung und Elytra", false));
        dropProtectTotem = dropProtect.setting(new BoolSetting("totem", "Totems", true));
        dropProtectEnchanted = dropProtect.setting(new BoolSetting("enchanted", "Alles Verzauberte", false));
        // When on, a second Q press still drops the protected item instead of blocking every drop.
        dropProtectTwice = dropProtect.setting(new BoolSetting("twice", "Zweimal Q wirft trotzdem", true));
        // Extra item list used alongside the category switches; DropProtection.toggleHeld, wired
        // to the action below, is the in-game way to change it.
        dropProtectList = dropProtect.setting(new ListSetting("items"));
        dropProtect.setting(new ActionSetting(
                "held", "Item in der Hand schützen", "Umschalten", DropProtection::toggleHeld));
        // Bound to the waypoint key mapping passed into init.
        waypoints = add(new Module("waypoints", "Wegpunkte",
                "Taste N setzt oder entfernt einen Wegpunkt, Marker zeigen Richtung und Entfernung", Category.UTILITY,
                true).key(waypointKey));
        waypointMarkers = waypoints.setting(new BoolSetting("markers", "Marker auf dem Bildschirm", true));
        waypointLookOnly = waypoints.setting(new BoolSetting("look_only", "Name nur beim Anschauen", true))
                .visibleIf(() -> waypointMarkers.get());
        // Choice between edge markers, the locator bar, or both, for waypoints outside the view.
        waypointDisplay = waypoints.setting(new ChoiceSetting("display", "Außerhalb der Sicht", 0,
                "Am Bildschirmrand", "Auf der Locator-Bar", "Beides"));
        waypointSize = waypoints.setting(new ChoiceSetting("size", "Markergröße", 0, "Klein", "Mittel", "Groß"))
                .visibleIf(() -> waypointMarkers.get());
        waypointCompass = waypoints.setting(new BoolSetting("compass", "Auf der Kompass-Leiste", true));
        deathPoint = waypoints.setting(new BoolSetting("death", "Todespunkt merken", true));
        waypointRange = waypoints.setting(new SliderSetting("range", "Sichtweite", 100, 10000, 100, 5000, " Blöcke"));
        // Opens WaypointScreen to enter coordinates by hand, passing the current screen in as its
        // parent argument.
        waypoints.setting(new ActionSetting(
                "coords", "Wegpunkt mit Koordinaten", "Erstellen", () ->
                Minecraft.getInstance().gui.setScreen(new WaypointScreen(
                        Minecraft.getInstance().gui.screen()))));
        waypoints.setting(new ActionSetting(
                "clear", "Wegpunkte dieser Welt", "Alle löschen", () ->
                Waypoints.clearHereWithCard(Minecraft.getInstance())));
        xaero = add(new Module("xaero", "Xaero-Karten",
                "Unterstützung für Xaero's Minimap und Weltkarte: installieren und Wegpunkte teilen",
                Category.UTILITY, true));
        // Sharing waypoints only makes sense with the minimap present, so the toggle hides until
        // XaeroCompat.minimap() reports it.
        xaeroSync = xaero.setting(new BoolSetting("sync", "Wegpunkte mit Xaero teilen", true))
                .visibleIf(XaeroCompat::minimap);
        // Needs both the minimap and sharing on; turning sync off hides this option as well.
        xaeroHideMarkers = xaero.setting(new BoolSetting("hide_markers", "Eigene Marker ausblenden", true))
                .visibleIf(() -> XaeroCompat.minimap() && xaeroSync.get());
        // Each install button shows only while its own mod is missing, so after installing the
        // minimap only the world map button may remain.
        xaero.setting(new ActionSetting(
                "install_minimap", "Xaero's Minimap", "Installieren",
                () -> ModrinthInstaller.install("Xaero's Minimap", "xaeros-minimap")))
                .visibleIf(() -> !XaeroCompat.minimap());
        xaero.setting(new ActionSetting(
                "install_worldmap", "Xaero's World Map", "Installieren",
                () -> ModrinthInstaller.install("Xaero's World Map", "xaeros-world-map")))
                .visibleIf(() -> !XaeroCompat.worldMap());
        notifications = add(new Module("notifications", "Benachrichtigungen",
                "Kleine Karten oben rechts für Wegpunkte, Tod und Warnungen", Category.UTILITY, true));
        durability = add(new Module("durability", "Haltbarkeitswarnung",
                "Warnt, wenn Rüstung oder Werkzeug bald kaputtgeht", Category.UTILITY, true));
        durabilityPercent = durability.setting(new SliderSetting("percent", "Warnen ab", 3, 30, 1, 10, " %"));
        durabilitySound = durability.setting(new BoolSetting("sound", "Ton", true));
        pauseButtons = add(new Module("pause_buttons", "Knöpfe im Pausemenü",
                "CrimeClient-Menüs direkt im Pausemenü öffnen", Category.UTILITY, true));
        cosmeticRange = add(new Module("cosmetic_range", "Cosmetic-Sichtweite",
                "Cosmetics weit entfernter Spieler werden nicht gezeichnet", Category.PERFORMANCE, true));
        cosmeticRangeBlocks = cosmeticRange.setting(new SliderSetting("blocks", "Sichtweite", 16, 128, 8, 64, " Blöcke"));
        othersCosmetics = add(new Module("others_cosmetics", "Cosmetics anderer",
                "Zeigt die Cosmetics anderer Spieler", Category.PERFORMANCE, true));
        othersHideArmor = othersCosmetics.setting(new BoolSetting("hide_armor", "Ausgeblendete Rüstung anderer", true));
        cosmeticGlow = add(new Module("cosmetic_glow", "Leucht-Effekte",
                "Leuchtende Teile von Cosmetics (aus spart etwas Grafikleistung)", Category.PERFORMANCE, true));
        fpsMode = add(new Module("fps_mode", "FPS-PvP-Modus",
                "Mehr FPS bei gleicher Sichtweite: weit entfernte Mobs, Kisten, Schilder, Partikel und Wolken "
                        + "fallen weg, Spieler bleiben", Category.PERFORMANCE, false));
        fpsModeEntities = fpsMode.setting(new SliderSetting("entities", "Mobs bis", 16, 128, 8, 48, " Blöcke"));
        fpsModeBlockEntities = fpsMode.setting(new SliderSetting("block_entities", "Kisten, Schilder", 8, 64, 4, 24, " Blöcke"));
        fpsModeParticles = fpsMode.setting(new ChoiceSetting("particles", "Partikel", 1,
                "Alle", "Nur in der Nähe", "Nur Kampf"));
        fpsModeClouds = fpsMode.setting(new BoolSetting("clouds", "Wolken aus", true));
        // Installs the whole set of listed mods, but visibility checks only whether sodium is
        // loaded, so the button disappears once sodium is present even if others of the set are
        // missing.
        fpsMode.setting(new ActionSetting(
                "perf_mods", "FPS-Mods (Sodium & Co.)", "Installieren",
                () -> ModrinthInstaller.install("Leistungs-Mods",
                        "sodium", "immediatelyfast", "entityculling", "moreculling", "cloth-config", "ferrite-core")))
                .visibleIf(() -> !FabricLoader.getInstance().isModLoaded("sodium"));
        voxy = add(new Module("voxy", "Voxy-Fernsicht",
                "Landschaft bis weit hinter die Sichtweite (Voxy). Auf Servern mit LOD Server Support kommt "
                        + "sie direkt vom Server, auch auf die Xaero-Weltkarte",
                Category.PERFORMANCE, true));
        // Shown if Voxy is missing or server LOD support is missing, so it stays visible until
        // both parts are present.
        voxy.setting(new ActionSetting(
                "install", "Voxy und Server-Fernsicht", "Installieren",
                () -> ModrinthInstaller.install("Voxy", "voxy", "voxy-server-side")))
                .visibleIf(() -> !VoxyCompat.installed()
                        || !VoxyCompat.serverLods());
        voxyDistance = voxy.setting(new SliderSetting("distance", "Fernsicht", 64, 2048, 32, 512, " Chunks"))
                .visibleIf(VoxyCompat::installed);
        // Offered only when Voxy is installed and VoxyCompat.vulkan() is true, letting the user
        // switch renderer from here.
        voxy.setting(new ActionSetting(
                "opengl", "Voxy braucht OpenGL", "Umstellen",
                () -> VoxyCompat.useOpenGl(Minecraft.getInstance())))
                .visibleIf(() -> VoxyCompat.installed()
                        && VoxyCompat.vulkan());
        voxy.setting(new ActionSetting(
                "settings", "Weitere Voxy-Einstellungen", "Öffnen",
                () -> VoxyCompat.openSettings(Minecraft.getInstance())))
                .visibleIf(VoxyCompat::installed);
        backgroundFps = add(new Module("background_fps", "Hintergrund-FPS",
                "Weniger FPS, wenn das Spielfenster nicht aktiv ist", Category.PERFORMANCE, true));
        backgroundFpsLimit = backgroundFps.setting(new SliderSetting("limit", "Höchstens", 5, 60, 5, 30, " FPS"));
        spotify = add(new Module("spotify", "Spotify-Status",
                "Zeigt über deinem Namen, welches Lied du gerade in Spotify hörst", Category.SOCIAL, false));
        spotifyVisibility = spotify.setting(new ChoiceSetting("visibility", "Sichtbar für", 0,
                "Jeder", "Nur Freunde", "Niemand"));
        spotifyPause = spotify.setting(new ChoiceSetting("pause", "Bei Pause", 1, "Ausblenden", "Ausgegraut"));
        spotifyEqualizer = spotify.setting(new BoolSetting("equalizer", "Equalizer-Balken", true));
        spotifyProgress = spotify.setting(new BoolSetting("progress", "Fortschrittsbalken", true));
        spotifyOthers = spotify.setting(new BoolSetting("others", "Songs anderer zeigen", true));
        spotify.setting(new ActionSetting(
                "players", "Spieler & Freunde", "Öffnen", () ->
                Minecraft.getInstance().gui.setScreen(new PlayersScreen(
                        Minecraft.getInstance().gui.screen()))));
        discord = add(new Module("discord", "Discord-Status",
                "Zeigt in Discord, dass du CrimeClient spielst und wo (Server, Einzelspieler, Hauptmenü)",
                Category.SOCIAL, true));
        discordServer = discord.setting(new BoolSetting("server", "Server zeigen", true));
        discordTime = discord.setting(new BoolSetting("time", "Spielzeit zeigen", true));
        watchParty = add(new WatchHud());
        watchVolume = watchParty.setting(new SliderSetting("volume", "Lautstärke", 0, 100, 5, 80, " %"));
        watchQuality = watchParty.setting(new ChoiceSetting("quality", "Qualität", 0, "480p", "720p"));
        nametag = add(new Module("nametag", "Nametag-Stil",
                "Farbverlauf, Regenbogen, Abzeichen und schwebende Symbole", Category.SOCIAL, false));
        // Info button shown only to users for whom Store.premiumSelf() is false; it shows a
        // notification card with a name tag icon and the ARGB colour 0xFFFFC23D.
        nametag.setting(new ActionSetting(
                "premium", "Nur für VIP und Devs", "Info", () -> Notify.show(
                Lang.tr("Nametag-Effekte"), Lang.tr("Nur VIPs und Devs zeigen ihren Nametag-Stil"),
                Items.NAME_TAG, 0xFFFFC23D)))
                .visibleIf(() -> !Store.premiumSelf());
        nametagColor = nametag.setting(new ChoiceSetting("color", "Farbe", 1, NametagStyle.COLORS));
        // Gradient choice is visible only for colour indices 2 and 3 of NametagStyle.COLORS.
        nametagGradient = nametag.setting(new ChoiceSetting("gradient", "Verlauf", 0, NametagStyle.GRADIENTS))
                .visibleIf(() -> nametagColor.index() == 2 || nametagColor.index() == 3);
        // Speed slider hides for colour indices 0 and 4 and shows for every other index.
        nametagSpeed = nametag.setting(new SliderSetting("speed", "Tempo", 1, 10, 1, 5, ""))
                .visibleIf(() -> nametagColor.index() != 0 && nametagColor.index() != 4);
        nametagEffect = nametag.setting(new ChoiceSetting("effect", "Text-Effekt", 0, NametagStyle.EFFECTS));
        nametagBadge = nametag.setting(new ChoiceSetting("badge", "Abzeichen", 0, NametagStyle.BADGES));
        nametagBold = nametag.setting(new BoolSetting("bold", "Fett", false));
        nametagItalic = nametag.setting(new BoolSetting("italic", "Kursiv", false));
        nametagUnderline = nametag.setting(new BoolSetting("underline", "Unterstrichen", false));
        nametagGlow = nametag.setting(new BoolSetting("glow", "Leuchtender Umriss", false));
        nametagAura = nametag.setting(new ChoiceSetting("aura", "Partikel-Aura", 0, NametagStyle.AURAS));
        nametagSymbol = nametag.setting(new ChoiceSetting("symbol", "Schwebendes Symbol", 0, NametagStyle.SYMBOLS));
        nametagBob = nametag.setting(new BoolSetting("bob", "Sanftes Schweben", true));
        nametagLit = nametag.setting(new BoolSetting("lit", "Leuchtet im Dunkeln", true));
        nametagThroughWalls = nametag.setting(new BoolSetting("see_through", "Durch Wände sichtbar", true));
        nametagOwn = nametag.setting(new BoolSetting("own", "Eigenen Nametag zeigen (3. Person)", true));
        othersNametags = add(new Module("others_nametags", "Nametags anderer",
                "Zeigt die Nametag-Stile und Songs anderer CrimeClient-Spieler", Category.SOCIAL, true));
        nametagRankIcon = othersNametags.setting(new BoolSetting("rank_icon", "Rang-Icons (Member, VIP, Dev)", true));

        // Stil
        language = add(new CycleModule("language", "Sprache",
                "Sprache des CrimeClient: Deutsch oder English", Category.STYLE, 0, "Deutsch", "English"));
        hudBackground = add(new Module("hud_background", "HUD-Hintergrund",
                "Dunkle Kästen hinter den HUD-Elementen", Category.STYLE, true));
        hudShape = hudBackground.setting(new ChoiceSetting("shape", "Form", 0,
                "Kasten", "Pille", "Glas"));
        textShadow = add(new Module("text_shadow", "Textschatten",
                "Schatten unter HUD-Texten", Category.STYLE, true));
        // Anonymous CycleModule subclass: click runs the normal cycle first and then
        // HitColor.update, so the hit colour is refreshed after the theme has already changed.
        accent = add(new CycleModule("accent", "Theme",
                "Farbe für Menü und HUD, Chroma ist ein Regenbogen", Category.STYLE,
                0, Theme.ACCENT_NAMES) {
            @Override public void click() { super.click(); HitColor.update(); }
        });
        // Shown only while Theme.chroma() is true, so the speed slider appears only with the
        // chroma theme.
        chromaSpeed = accent.setting(new SliderSetting("chroma_speed", "Chroma-Tempo", 2, 12, 1, 6, " s"))
                .visibleIf(Theme::chroma);
        animations = add(new CycleModule("animations", "Animationen",
                "Bewegung in Menüs, HUD und Karten: Aus springt sofort, Verspielt federt mehr",
                Category.STYLE, 1, "Aus", "Normal", "Verspielt"));
        customTitle = add(new Module("custom_title", "CrimeClient-Hauptmenü",
                "Eigener Titelbildschirm statt dem von Minecraft", Category.STYLE, true));
        menuDesign = add(new Module("menu_design", "Menü-Design",
                "Alle Menüs im CrimeClient-Stil: Pause, Optionen, Mehrspieler, \u2026", Category.STYLE, true));
        // menuUi is assigned on the next statement; the lambda reads the static field when it is
        // evaluated, not when it is created, so this forward use works once init has finished.
        menuBackground = menuDesign.setting(new ChoiceSetting("background", "Hintergrund", 0, "Verlauf", "Dunkel", "Glas"))
                .visibleIf(() -> menuUi.index() == 0);
        menuUi = menuDesign.setting(new ChoiceSetting("ui", "Oberfläche", 0, "Klassisch", "Glas"));
        glassSky = menuDesign.setting(new ChoiceSetting("sky", "Himmel", 0, "Mono", "Farbe"))
                .visibleIf(() -> menuUi.index() == 1);
        menuColumns = menuDesign.setting(new ChoiceSetting("columns", "Spalten", 0, "Auto", "1", "2", "3", "4"));
        menuCardSize = menuDesign.setting(new ChoiceSetting("card_size", "Kartengröße", 1, "Klein", "Mittel", "Groß"));
        menuDesign.setting(new ActionSetting(
                "categories", "Kategorien bearbeiten", "Öffnen", () ->
                Minecraft.getInstance().gui.setScreen(new CategoryEditScreen(
                        Minecraft.getInstance().gui.screen()))));
        // The ClickGUI module also offers open, category editing and window reset actions below.
        clickGui = add(new Module("click_gui", "ClickGUI",
                "Alle Module in verschiebbaren Fenstern pro Kategorie, eigene Taste", Category.STYLE, false));
        clickGuiWidth = clickGui.setting(new ChoiceSetting("width", "Breite", 1,
                "Schmal", "Normal", "Breit"));
        clickGui.setting(new ActionSetting(
                "open", "ClickGUI", "Öffnen", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Skips opening when a ClickGuiScreen is already on screen, so pressing open
                    // inside it does not stack a second one on top.
                    if (!(mc.gui.screen() instanceof ClickGuiScreen))
                        mc.gui.setScreen(new ClickGuiScreen(mc.gui.screen()));
                }));
        clickGui.setting(new ActionSetting(
                "categories", "Kategorien bearbeiten", "Öffnen", () ->
                Minecraft.getInstance().gui.setScreen(new CategoryEditScreen(
                        Minecraft.getInstance().gui.screen()))));
        clickGui.setting(new ActionSetting(
                "reset_windows", "Fenster zurücksetzen", "Zurücksetzen", () -> {
                    // The panel reset is followed at once by CrimeConfig.save.
                    ClickGuiScreen.resetPanels();
                    CrimeConfig.save();
                }));
        inventoryDesign = add(new Module("inventory_design", "Inventar-Design",
                "Dunkles Design auch für Inventar, Truhen und Öfen", Category.STYLE, false));
        hotbarDesign = add(new Module("hotbar_design", "Hotbar-Design",
                "Dunkle Hotbar, ausgewählter Platz in der Theme-Farbe", Category.STYLE, false));
    }

    /**
     * Builds a UTILITY module whose on/off state lives in a game option instead of the module
     * itself. The function picks the OptionInstance from the client; each override looks it up
     * again on every call instead of caching it.
     */
    private static Module vanillaToggle(String id, String name, String description,
                                        Function<Minecraft, OptionInstance<Boolean>> option) {
        return new Module(id, name, description, Category.UTILITY, false) {
            // Reports false while the client or its options are not available yet, otherwise the
            // current value of the game option.
            @Override public boolean enabled() {
                Minecraft mc = Minecraft.getInstance();
                return mc != null && mc.options != null && option.apply(mc).get();
            }

            // Writes the option and saves the game options straight away, so the change survives a
            // restart without waiting for another save.
            @Override public void setEnabled(boolean on) {
                Minecraft mc = Minecraft.getInstance();
                option.apply(mc).set(on);
                mc.options.save();
            }

            // After the normal module reset, switches the game option off, but only if it is
            // currently on, which avoids a needless options save when it is already off.
            @Override public void reset() {
                super.reset();
                Minecraft mc = Minecraft.getInstance();
                if (mc != null && mc.options != null && option.apply(mc).get()) setEnabled(false);
            }
        };
    }

    /**
     * Generic so the caller keeps the concrete type: add(new WatchHud()) returns a WatchHud, which
     * lets init call setting on it without a cast.
     */
    private static <T extends Module> T add(T module) {
        ALL.add(module);
        if (module instanceof HudModule hud) HUD.add(hud);
        return module;
    }

    /**
     * Both return read-only views backed by the live lists, so modules added later still appear in
     * a view obtained earlier, but callers cannot add or remove.
     */
    public static List<Module> all() { return Collections.unmodifiableList(ALL); }
    public static List<HudModule> hud() { return Collections.unmodifiableList(HUD); }

    /**
     * Returns a new mutable list of the modules in that category for which shown() is true, in
     * registration order; modules hidden by shownIf are left out.
     */
    public static List<Module> byCategory(Category category) {
        List<Module> out = new ArrayList<>();
        for (Module m : ALL) {
            if (m.category == category && m.shown()) out.add(m);
        }
        return out;
    }

    /**
     * Same filtering as byCategory, but across all categories for modules marked as favourite.
     */
    public static List<Module> favorites() {
        List<Module> out = new ArrayList<>();
        for (Module m : ALL) if (m.favorite() && m.shown()) out.add(m);
        return out;
    }

    /**
     * Linear search that returns the first match, so if two modules shared an id the later one
     * would never be found; an unknown id returns null.
     */
    public static Module byId(String id) {
        for (Module m : ALL) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Calls tick only on modules whose enabled() is true at that moment; for vanillaToggle modules
     * this reads the game option, and shown() is not consulted.
     */
    public static void tick(Minecraft mc) {
        for (Module m : ALL) if (m.enabled()) m.tick(mc);
    }

    /** Zwischenspeicher für übersetzte Biomnamen. */
    private static final Map<Identifier, String> BIOME_NAMES = new HashMap<>();

    /**
     * Adds X, Y, Z, direction and biome rows for the player's block position. With no player or
     * world it adds five sample rows in preview mode and nothing otherwise.
     */
    private static void coords(Minecraft mc, boolean preview, List<String[]> out) {
        if (mc.player == null || mc.level == null) {
            if (preview) {
                out.add(new String[]{"X", "128"});
                out.add(new String[]{"Y", "64"});
                out.add(new String[]{"Z", "-256"});
                out.add(new String[]{"Richtung", "Norden (-Z)"});
                out.add(new String[]{"Biom", "Ebene"});
            }
            return;
        }
        BlockPos pos = mc.player.blockPosition();
        out.add(new String[]{"X", String.valueOf(pos.getX())});
        out.add(new String[]{"Y", String.valueOf(pos.getY())});
        out.add(new String[]{"Z", String.valueOf(pos.getZ())});
        // The four horizontal directions get names with their axis sign; any other Direction
        // constant maps to an empty value.
        String facing = switch (mc.player.getDirection()) {
            case NORTH -> "Norden (-Z)";
            case SOUTH -> "Süden (+Z)";
            case EAST -> "Osten (+X)";
            case WEST -> "Westen (-X)";
            default -> "";
        };
        out.add(new String[]{"Richtung", facing});
        // The biome's resource key is turned into a language key of the form
        // "biome.namespace.path" and translated once; later lookups reuse the cached text, so the
        // result keeps the language in effect when it was first cached. A biome without a key
        // shows "?".
        String biome = mc.level.getBiome(pos).unwrapKey()
                .map(key -> BIOME_NAMES.computeIfAbsent(key.identifier(),
                        id -> Component.translatable(id.toLanguageKey("biome")).getString()))
                .orElse("?");
        out.add(new String[]{"Biom", biome});
    }

    /**
     * Adds one row with the in-game day number as label and the clock time as value. With no world
     * it adds a sample row in preview mode and nothing otherwise.
     */
    private static void worldTime(Minecraft mc, boolean preview, List<String[]> out) {
        if (mc.level == null) {
            if (preview) out.add(new String[]{Lang.tr("Tag") + " 12", "14:30"});
            return;
        }
        // Tick 0 entspricht 6 Uhr morgens
        long time = mc.level.getOverworldClockTime();
        // floorMod keeps the value in 0..23999 even for negative times. Example: time 13500 gives
        // (13500 + 6000) mod 24000 = 19500, so hours 19500 / 1000 = 19 and minutes 500 * 60 / 1000
        // = 30, shown as "19:30"; time 0 shows "06:00".
        long ofDay = Math.floorMod(time + 6000, 24000);
        // The day number rises at multiples of 24000 ticks, which falls at 06:00 on the displayed
        // clock rather than at midnight: time 30000 is day 2 at 12:00.
        out.add(new String[]{Lang.tr("Tag") + " " + (time / 24000 + 1),
                String.format(Locale.ROOT, "%02d:%02d", ofDay / 1000, ofDay % 1000 * 60 / 1000)});
    }

    /**
     * Parallel arrays: COUNTED_NAMES[k] labels COUNTED[k], so both must keep the same length and
     * order.
     */
    private static final Item[] COUNTED = {
            Items.TOTEM_OF_UNDYING, Items.GOLDEN_APPLE,
            Items.ENDER_PEARL, Items.ARROW};
    private static final String[] COUNTED_NAMES = {"Totems", "Goldäpfel", "Perlen", "Pfeile"};

    /**
     * Totals the counted items over every inventory slot and adds one row per item type present.
     * With no player it adds two sample rows in preview mode and nothing otherwise.
     */
    private static void items(Minecraft mc, boolean preview, List<String[]> out) {
        if (mc.player == null) {
            if (preview) {
                out.add(new String[]{"Totems", "2"});
                out.add(new String[]{"Pfeile", "64"});
            }
            return;
        }
        int[] counts = new int[COUNTED.length];
        Inventory inventory = mc.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Each slot's stack is compared against all four items and its count added to the
            // matching total; two stacks of 16 arrows make an Arrows total of 32.
            for (int k = 0; k < COUNTED.length; k++) if (stack.is(COUNTED[k])) counts[k] += stack.getCount();
        }
        for (int k = 0; k < COUNTED.length; k++) {
            // Items with a total of 0 get no row, so the HUD shrinks to only what the player
            // carries.
            if (counts[k] > 0) out.add(new String[]{COUNTED_NAMES[k], String.valueOf(counts[k])});
        }
        // Only when preview is on and no row was added does it show "Totems 0", so the editor
        // never displays an empty element.
        if (out.isEmpty() && preview) out.add(new String[]{"Totems", "0"});
    }

    /**
     * Shows the latency the server reports for the local player in the player list. With no player
     * or connection it adds a sample row in preview mode and nothing otherwise.
     */
    private static void ping(Minecraft mc, boolean preview, List<String[]> out) {
        if (mc.player == null || mc.getConnection() == null) {
            if (preview) out.add(new String[]{"Ping", "42 ms"});
            return;
        }
        PlayerInfo info = mc.getConnection().getPlayerInfo(mc.player.getUUID());
        // If the player list has no entry for the local UUID, the row shows "0 ms" instead of
        // leaving it out.
        out.add(new String[]{"Ping", (info == null ? 0 : info.getLatency()) + " ms"});
    }
}
