// Stand-in for the host game's interface net.minecraft.client.gui.narration.NarratableEntry: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.narration;

/** Something the narrator can describe. */
public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
