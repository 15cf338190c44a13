// Stand-in for the host game's level extractor reached through Minecraft.levelExtractor: only the members the mod calls, written from its callers.
package net.minecraft.client;

public class LevelExtractor {
    private int rebuilds;

    /** Rebuilds the loaded level's render data; here only counted. */
    public void allChanged() {
        rebuilds++;
    }

    /** Host side: how often allChanged() ran. */
    public int rebuilds() {
        return rebuilds;
    }
}
