// Stand-in for the host game's class net.minecraft.client.KeyboardHandler: only the members the mod calls, written from its callers.
package net.minecraft.client;

public class KeyboardHandler {
    /**
     * Held in memory only, not on the system clipboard as in the game.
     */
    private String clipboard = "";

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
