/*
 * Mirrors the client's dynamic lights module and its mode setting onto LambDynamicLights' config,
 * and back, using reflection. tick is meant to be called repeatedly. It runs sync only on every
 * tenth call. sync looks up the config once, then compares both sides with the values it saw last
 * time to decide which side changed. Any reflective or runtime failure sets broken, after which
 * tick does nothing for the rest of the session.
 */
package de.welrovel.client.compat;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.module.Modules;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Keeps the LambDynamicLights mode and the client's dynamic lights modules
 * in step, in both directions, through reflection. If anything of
 * LambDynamicLights cannot be found or called, the sync is switched off
 * for the rest of the session.
 */
public final class DynamicLightsCompat {
    private static final boolean LOADED =
            FabricLoader.getInstance().isModLoaded("lambdynlights");

    /**
     * Indexed by the dynamicLightsMode setting, so index 0 is FASTEST and 2 is FANCY. An index
     * outside 0 to 2 throws, and tick treats that as a failure. The names must match the enum
     * constants, because enumValue looks them up by name.
     */
    private static final String[] MODES = {"FASTEST", "FAST", "FANCY"};

    private static boolean broken;
    /**
     * Starts at 0, so the first tick syncs at once.
     */
    private static int cooldown;
    /**
     * Assigned last in sync, so a non-null value means every reflective lookup succeeded;
     * currentMode relies on that.
     */
    private static Object config;
    private static Method getMode;
    private static Method setMode;
    private static Method save;
    private static Class<?> modeClass;
    /**
     * The mode names seen at the end of the previous sync. Comparing against them shows which side
     * changed, and a null lastOurs marks the first sync.
     */
    private static String lastOurs;
    private static String lastTheirs;

    private DynamicLightsCompat() {}

    public static boolean installed() {
        return LOADED;
    }

    /** Opens the LambDynamicLights settings screen over the current one. */
    public static void openSettings(Minecraft mc) {
        // The current screen becomes the parent, so closing the settings returns to it.
        Screen parent = mc.gui.screen();
        // LinkageError is caught too, so a missing or incompatible class only logs a warning.
        try {
            Class<?> screen = Class.forName("dev.lambdaurora.lambdynlights.gui.SettingsScreen");
            mc.gui.setScreen((Screen) screen.getConstructor(Screen.class).newInstance(parent));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            WelroVelClient.LOGGER.warn("Could not open the LambDynamicLights settings", e);
        }
    }

    public static void tick(Minecraft mc) {
        // Trace: the first call decrements 0 to -1, syncs and sets 10. The next nine calls
        // decrement to 9 through 1 and return, and the tenth reaches 0 and syncs again.
        if (!LOADED || broken || --cooldown > 0)
            return;
        cooldown = 10;
        try {
            sync(mc);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            broken = true;
            WelroVelClient.LOGGER.warn("LambDynamicLights support switched off for this session", e);
        }
    }

    private static void sync(Minecraft mc) throws ReflectiveOperationException {
        if (config == null) {
            Class<?> mod = Class.forName("dev.lambdaurora.lambdynlights.LambDynLights");
            Object instance = mod.getMethod("get").invoke(null);
            Object c = mod.getField("config").get(instance);
            modeClass = Class.forName("dev.lambdaurora.lambdynlights.DynamicLightsMode");
            getMode = c.getClass().getMethod("getDynamicLightsMode");
            setMode = c.getClass().getMethod("setDynamicLightsMode", modeClass);
            save = c.getClass().getMethod("save");
            config = c;
        }

        // OFF while the module is disabled, otherwise the MODES name for the chosen index.
        String ours = Modules.dynamicLights.enabled()
                ? MODES[Modules.dynamicLightsMode.index()] : "OFF";
        String theirs = ((Enum<?>) getMode.invoke(config)).name();

        // Our value changed, or this is the first sync, so it is pushed. This branch is checked
        // first, so ours wins when both sides changed between syncs.
        if (lastOurs == null || !ours.equals(lastOurs)) {
            if (!ours.equals(theirs)) {
                setMode.invoke(config, enumValue(ours));
                save.invoke(config);

                // True only when exactly one side is OFF. FAST to FANCY gives false, and OFF to
                // FANCY gives true.
                boolean lightsToggled = ours.equals("OFF") != theirs.equals("OFF");
                /* Switching the lights on or off rebuilds the loaded level. */
                if (lightsToggled && mc.level != null)
                    mc.levelExtractor.allChanged();
                // Stores what was just written as lastTheirs, so the next sync does not read it
                // back as a change made in LambDynamicLights.
                theirs = ours;
            }
        } else if (!theirs.equals(lastTheirs)) {
            /* Changed in LambDynamicLights' own settings: follow it. */
            boolean on = !theirs.equals("OFF");
            Modules.dynamicLights.setEnabled(on);
            // Only done while on, so switching off keeps the previous mode index. A name not in
            // MODES leaves the index as it was.
            for (int i = 0; on && i < MODES.length; i++)
                if (MODES[i].equals(theirs))
                    Modules.dynamicLightsMode.set(i);
            ours = theirs;
        }

        lastOurs = ours;
        lastTheirs = theirs;
    }

    private static Object enumValue(String name) {
        // Throws IllegalArgumentException for a name that is not a constant of that enum, which
        // tick catches.
        return Enum.valueOf((Class<Enum>) modeClass, name);
    }

    /** Null until the config was found, or when reading the mode fails. */
    public static String currentMode() {
        try {
            // Reads the live value from LambDynamicLights, not lastTheirs.
            return config == null ? null : ((Enum<?>) getMode.invoke(config)).name();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
