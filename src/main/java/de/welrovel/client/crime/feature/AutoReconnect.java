/*
 * Adds a reconnect countdown to disconnect screens for the server joined last. init registers two
 * listeners: every play join stores the current server, and every screen init passes to addButtons
 * either a screen that already has a State, or a DisconnectedScreen when a non-Realm server is
 * stored and the module is enabled. addButtons puts a connect and a stop button below the screen's
 * widgets and hooks tick into that screen's tick event. tick counts down a shared counter and
 * calls connect at zero. A counter of -1 doubles as the stop flag.
 */
package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Auto-Reconnect auf Vanilla-Disconnect-Screens: Countdown am Verbinden-Button, Sofort-Reconnect
 * und Stopp. Der zuletzt verbundene Server wird gemerkt, damit der Reconnect ihn wieder ansteuert.
 */
public final class AutoReconnect {

    private AutoReconnect() {
    }

    public static void init() {
        // A null stored here keeps the buttons off on later disconnect screens.
        ClientPlayConnectionEvents.JOIN.register((cph, ps, mc) -> lastServer = mc.getCurrentServer());
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            State state = STATES.get(screen);
            // A screen that already has a State skips the enabled and server checks, so a re-init
            // keeps its buttons even if the module was switched off meanwhile.
            if (state != null || (screen instanceof DisconnectedScreen
                    && lastServer != null && !lastServer.isRealm()
                    && Modules.autoReconnect.enabled())) {
                addButtons(mc, screen, w, state);
            }
        });
    }

    private static ServerData lastServer;

    /**
     * Pro Screen-Instanz: die Buttons sitzen in dessen Widget-Liste, Ticks werden ueber
     * Fabrics ScreenEvents.afterTick gezaehlt.
     */
    private record State(Button connect, Button stop, int[] ticksLeft, ServerData server) {
    }

    /**
     * Weak keys let a discarded screen and its State be collected without explicit removal.
     */
    private static final Map<Screen, State> STATES = new WeakHashMap<>();

    private static void addButtons(Minecraft mc, Screen screen, int w, State old) {
        List<AbstractWidget> widgets = Screens.getWidgets(screen);
        // Bei erneutem Init desselben Screens bleiben Buttons + Countdown am Objekt,
        // nur die Position folgt der (evtl. geaenderten) Breite.
        State state = old;
        if (state == null) {
            ServerData server = lastServer;
            // At 20 ticks per second, 5 seconds gives 100; 0 seconds gives 0, which connects on
            // the first tick.
            int[] ticksLeft = {Modules.reconnectSeconds.getInt() * 20};
            // The lambda captures the server from creation time, so a later join does not change
            // this screen's target.
            Button connect = Button.builder(label(ticksLeft[0]), b -> connect(mc, server))
                    .size(150, 20).build();
            Button stop = Button.builder(Component.literal(Lang.tr("Stopp")), b -> {
                        // -1 makes tick return early, ending the countdown for good.
                        ticksLeft[0] = -1;
                        connect.setMessage(Component.literal(Lang.tr("Neu verbinden")));
                        b.active = false;
                    })
                    .size(46, 20).build();
            state = new State(connect, stop, ticksLeft, server);
            STATES.put(screen, state);
        } else {
            // Removing the old buttons first keeps them out of the bottom search below, so the row
            // does not slide further down on each re-init.
            widgets.remove(state.connect());
            widgets.remove(state.stop());
        }
        // unter dem untersten vorhandenen Widget, egal wie viele Buttons der Screen hat
        int bottom = 0;
        for (AbstractWidget b : widgets) {
            bottom = Math.max(bottom, b.getY() + b.getHeight());
        }
        // Connect spans w/2-100 to w/2+50, and stop starts 4 pixels to its right.
        state.connect().setPosition(w / 2 - 100, bottom + 4);
        state.stop().setPosition(w / 2 + 54, bottom + 4);
        widgets.add(state.connect());
        widgets.add(state.stop());
        final State current = state;
        ScreenEvents.afterTick(screen).register(s -> tick(mc, current));
    }

    private static void tick(Minecraft mc, State state) {
        int[] ticksLeft = state.ticksLeft();
        if (ticksLeft[0] < 0) return;
        // Reaching zero sets -1 before connecting, so later ticks return early and connect runs
        // once. The label refreshes only on whole seconds: starting at 100, ticks 99 to 81 keep
        // showing 5 and 80 shows 4.
        if (--ticksLeft[0] <= 0) {
            ticksLeft[0] = -1;
            connect(mc, state.server());
        } else if (ticksLeft[0] % 20 == 0) {
            state.connect().setMessage(label(ticksLeft[0]));
        }
    }

    private static Component label(int ticks) {
        // Rounds up: 100 and 81 ticks both give 5 seconds, 80 gives 4.
        return Component.literal(Lang.tr("Neu verbinden in %s s", (ticks + 19) / 20));
    }

    private static void connect(Minecraft mc, ServerData server) {
        // The multiplayer list over a title screen is the parent the connect screen goes back to.
        ConnectScreen.startConnecting(new JoinMultiplayerScreen(new TitleScreen()), mc,
                ServerAddress.parseString(server.ip), server, false, null);
    }

    /** Merkt den zuletzt verbundenen Server. */
    public static void remember(ServerData server) {
        // Same effect as the join listener; later disconnect screens target this server.
        lastServer = server;
    }
}
