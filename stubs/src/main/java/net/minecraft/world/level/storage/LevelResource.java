// Stand-in for the host game's class net.minecraft.world.level.storage.LevelResource: only the members the mod calls,
// written from its callers.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** The world's own folder. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
