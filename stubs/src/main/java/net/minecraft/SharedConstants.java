// Stand-in for the host game's class net.minecraft.SharedConstants: only the members the mod calls, written from its callers.
package net.minecraft;

public final class SharedConstants {
    /** The game version this stand-in reports; overridable with -Dwelrovel.host.version. */
    private static final GameVersion VERSION = new GameVersion(System.getProperty("welrovel.host.version", "stand-in"));

    private SharedConstants() {
    }

    /**
     * One fixed name for the whole run; the game reads its version from data bundled with it.
     */
    public static GameVersion getCurrentVersion() {
        return VERSION;
    }

    public record GameVersion(String name) {
    }
}
