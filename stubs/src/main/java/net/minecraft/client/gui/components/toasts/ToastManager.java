// Stand-in for the host game's class net.minecraft.client.gui.components.toasts.ToastManager: only the members the mod calls, written from its callers.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import de.welrovel.client.mixin.ToastManagerAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The host's toast stack (top right). No host toast is ever shown here, so the list stays empty.
 * It answers the mod's accessor itself, so the tests, which load classes plainly, can call it too.
 */
public class ToastManager implements ToastManagerAccessor {
    private final List<ToastInstance> visibleToasts = new ArrayList<>();

    public ToastManager() {
    }

    public ToastManager(Minecraft minecraft) {
    }

    /**
     * Draws nothing here, unlike the game's ToastManager, which draws and animates each visible
     * toast.
     */
    public void extractRenderState(GuiGraphicsExtractor g) {
    }

    @Override
    public List<?> welrovel$visibleToasts() {
        return visibleToasts;
    }

    /** One shown toast: the slots (32 px rows) it takes from firstSlot on, and whether it is done. */
    public class ToastInstance {
        private int firstSlot;
        private int slots = 1;
        private boolean finished;
    }
}
