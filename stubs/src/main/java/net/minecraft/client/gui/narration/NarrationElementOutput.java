// Stand-in for the host game's interface net.minecraft.client.gui.narration.NarrationElementOutput: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget puts what the narrator would say about it. */
public interface NarrationElementOutput {
    void add(Component text);
}
