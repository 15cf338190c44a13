// Host side of the Fabric API stand-in: the per-screen events, dropped each time the screen is initialised again.
package net.fabricmc.fabric.impl;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEventState {
    private static final Map<Screen, PerScreen> SCREENS = new WeakHashMap<>();

    /** The events of one screen. */
    public static final class PerScreen {
        public final Event<ScreenEvents.AfterExtract> afterExtract = new Event<>(listeners -> (screen, g, mouseX, mouseY, delta) -> {
            for (ScreenEvents.AfterExtract l : listeners) l.afterExtract(screen, g, mouseX, mouseY, delta);
        });
        public final Event<ScreenEvents.AfterTick> afterTick = new Event<>(listeners -> screen -> {
            for (ScreenEvents.AfterTick l : listeners) l.afterTick(screen);
        });
    }

    private ScreenEventState() {
    }

    public static synchronized PerScreen of(Screen screen) {
        return SCREENS.computeIfAbsent(screen, s -> new PerScreen());
    }

    /** Null while nothing was registered for the screen since its last init. */
    public static synchronized PerScreen peek(Screen screen) {
        return SCREENS.get(screen);
    }

    public static synchronized void reset(Screen screen) {
        SCREENS.remove(screen);
    }
}
