// Stand-in for the host game's class net.minecraft.util.Util: only the members the mod calls, written from its callers.
package net.minecraft.util;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win"))
            return OS.WINDOWS;
        if (name.contains("mac"))
            return OS.OSX;
        if (name.contains("solaris") || name.contains("sunos"))
            return OS.SOLARIS;
        if (name.contains("linux") || name.contains("unix"))
            return OS.LINUX;
        return OS.UNKNOWN;
    }
}
