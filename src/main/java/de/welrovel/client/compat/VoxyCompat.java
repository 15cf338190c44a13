/*
 * Mirrors the client's voxy module and its distance setting onto Voxy's static config and live
 * renderer, and back, using reflection. It also opens Sodium's video settings and can switch the
 * graphics backend to OpenGL. tick runs sync only on every tenth call. sync looks up Voxy's
 * members once, then compares each side with the values stored last time. It either pushes the
 * modules' state through apply or copies Voxy's state into the modules. A failure sets broken and
 * stops the sync for the session.
 */
package de.welrovel.client.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.module.Modules;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PreferredGraphicsApi;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Items;

/**
 * Keeps Voxy's rendering switch and render distance in step with the
 * client's modules, in both directions, through reflection. If anything of
 * Voxy cannot be found or called, the sync is switched off for the rest of
 * the session.
 */
public final class VoxyCompat {
    private static final boolean VOXY =
            FabricLoader.getInstance().isModLoaded("voxy");

    /** Whether the Voxy server side mod is loaded. */
    private static final boolean SERVER_LODS =
            FabricLoader.getInstance().isModLoaded("lss");

    /** Voxy stores its render distance in units of 32 chunks. */
    private static final float CHUNKS_PER_UNIT = 32.0F;

    private static boolean broken;
    private static int cooldown;
    /**
     * Assigned last in sync, so a non-null value means every lookup succeeded.
     */
    private static Object config;
    private static Field rendering;
    private static Field distance;
    private static Method save;
    private static Method getRenderSystem;
    private static Method createRenderer;
    private static Method shutdownRenderer;

    /**
     * Both sides' values at the end of the last sync, where a null lastOn marks the first sync.
     * All four are written together, so lastVoxyOn is set whenever lastOn is.
     */
    private static Boolean lastOn;
    private static Boolean lastVoxyOn;
    private static int lastChunks;
    private static int lastVoxyChunks;

    private VoxyCompat() {}

    public static boolean installed() {
        return VOXY;
    }

    public static boolean serverLods() {
        return SERVER_LODS;
    }

    public static boolean vulkan() {
        GpuDevice device = RenderSystem.tryGetDevice();
        // False while no GPU device exists. Otherwise true if the backend name contains vulkan, in
        // any letter case.
        return device != null && device.getDeviceInfo().backendName().toLowerCase(Locale.ROOT).contains("vulkan");
    }

    /** Takes effect after a restart. */
    public static void useOpenGl(Minecraft mc) {
        // Only the stored preference changes, and the running backend stays until a restart.
        mc.options.preferredGraphicsBackend().set(PreferredGraphicsApi.OPENGL);
        mc.options.save();
        Notify.show(Lang.tr("OpenGL eingestellt"),
                Lang.tr("Neustart nötig"), Items.FILLED_MAP, 0);
    }

    public static void openSettings(Minecraft mc) {
        Screen parent = mc.gui.screen();
        try {
            Class<?> screen = Class.forName("net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen");
            // createScreen is static, hence the null receiver. The current screen is passed as its
            // parent.
            mc.gui.setScreen((Screen) screen.getMethod("createScreen", Screen.class).invoke(null, parent));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            WelroVelClient.LOGGER.warn("Could not open Sodium's video settings", e);
        }
    }

    public static void tick(Minecraft mc) {
        // Runs on the first call and then on every tenth, since cooldown starts at 0 and is reset
        // to 10.
        if (!VOXY || broken || --cooldown > 0)
            return;
        cooldown = 10;
        try {
            sync(mc);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            WelroVelClient.LOGGER.warn("Voxy support switched off for this session", e);
        }
    }

    /** A change of the modules is written to Voxy; otherwise a change in Voxy's config is taken over. */
    private static void sync(Minecraft mc) throws ReflectiveOperationException {
        if (config == null) {
            Class<?> c = Class.forName("me.cortex.voxy.client.config.VoxyConfig");
            rendering = c.getField("enableRendering");
            distance = c.getField("sectionRenderDistance");
            save = c.getMethod("save");
            Class<?> holder = Class.forName("me.cortex.voxy.client.core.IVoxyRenderSystemHolder");
            getRenderSystem = holder.getMethod("voxy$getRenderSystem");
            createRenderer = holder.getMethod("voxy$createRenderer");
            shutdownRenderer = holder.getMethod("voxy$shutdownRenderer");
            // The config is a static CONFIG instance, so get takes null.
            config = c.getField("CONFIG").get(null);
        }

        boolean on = Modules.voxy.enabled();
        int chunks = Modules.voxyDistance.getInt();
        boolean voxyOn = rendering.getBoolean(config);
        // Voxy's units are turned into chunks, so 7.5 units give 240 chunks.
        int voxyChunks = Math.round(distance.getFloat(config) * CHUNKS_PER_UNIT);
        // Our side changed, or this is the first sync, so it is pushed. This branch is checked
        // first, so ours wins when both sides changed.
        if (lastOn == null || on != lastOn || chunks != lastChunks) {
            if (on != voxyOn || chunks != voxyChunks) {
                apply(mc, on, chunks, voxyOn, voxyChunks);
                // Both sides are recorded as equal, so the next sync does not read our write back
                // as a change made in Voxy.
                voxyOn = on;
                voxyChunks = chunks;
            }
        } else if (voxyOn != lastVoxyOn || voxyChunks != lastVoxyChunks) {
            Modules.voxy.setEnabled(voxyOn);
            Modules.voxyDistance.set(voxyChunks); // read back below, as the setting may adjust it
            on = voxyOn;
            chunks = Modules.voxyDistance.getInt();
        }

        lastOn = on;
        lastChunks = chunks;
        lastVoxyOn = voxyOn;
        lastVoxyChunks = voxyChunks;
    }

    /** Writes the modules' state into Voxy's config and starts or stops its renderer in a loaded level. */
    private static void apply(Minecraft mc, boolean on, int chunks,
                              boolean voxyOn, int voxyChunks) throws ReflectiveOperationException {
        // The level renderer is used as Voxy's holder, and the holder methods are invoked on it.
        Object holder = mc.levelRenderer;
        if (chunks != voxyChunks) {
            // Trace: 100 chunks are stored as 3.125 units, which sync rounds back to 100.
            distance.setFloat(config, chunks / CHUNKS_PER_UNIT);
            Object system = getRenderSystem.invoke(holder);
            // A live render system takes the new distance at once. Without one, only the config
            // changes.
            if (system != null)
                system.getClass().getMethod("setRenderDistance", float.class)
                        .invoke(system, chunks / CHUNKS_PER_UNIT);
        }
        if (on != voxyOn) {
            rendering.setBoolean(config, on);
            if (mc.level != null) {
                // The renderer is started or stopped only while a level is loaded, and a new one
                // is created only when none exists. allChanged then rebuilds the level's
                // rendering.
                if (!on)
                    shutdownRenderer.invoke(holder);
                else if (getRenderSystem.invoke(holder) == null)
                    createRenderer.invoke(holder);
                mc.levelExtractor.allChanged();
            }
        }
        // Saved on every apply, whether the distance, the switch or both changed.
        save.invoke(config);
    }
}
