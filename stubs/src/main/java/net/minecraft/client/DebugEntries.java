// Stand-in for the host game's debug overlay entries reached through Minecraft.debugEntries: only the members the mod calls, written from its callers.
package net.minecraft.client;

public class DebugEntries {
    private boolean overlayVisible;

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /** Host side: shows or hides the debug overlay. */
    public void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
    }
}
