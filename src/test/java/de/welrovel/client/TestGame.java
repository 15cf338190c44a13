/*
 * Holds one game built lazily and shared by every test in the run, so a test must leave the
 * screen, world and settings the way the next test expects them. get builds the game once, inWorld
 * joins a local world the first time one is needed, and run feeds start commands through Main and
 * then runs as many client ticks as each command reports.
 */
package de.welrovel.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.fabricmc.fabric.impl.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * The game as the start makes it, once per test run: the host's stand-in, the mod's client
 * entrypoint run through the loader's stand-in, and the title screen.
 */
public final class TestGame {
    private static Minecraft mc;

    private TestGame() {}

    /**
     * The synchronized null check makes concurrent first callers build the game only once; later
     * calls just return the same instance.
     */
    public static synchronized Minecraft get() {
        if (mc == null) {
            try {
                // A new temporary game directory keeps files written by tests apart from each
                // other's runs, and the local services keep their data in its services folder.
                mc = new Minecraft(Files.createTempDirectory("welrovel-test"));
                standin.server.LocalServices.startAll(mc.gameDirectory.toPath().resolve("services"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The entrypoints run only after the services have started, and the renderer layers
            // are registered after the entrypoints have run.
            FabricHost.runEntrypoints();
            mc.getEntityRenderDispatcher().registerLayers();
        }
        return mc;
    }

    /** The game with a world joined (a level and a player at 0, 64, 0). */
    public static Minecraft inWorld() {
        Minecraft game = get();
        // A null level means no world is joined yet, so repeated calls join only once.
        if (game.level == null) {
            Main.run(game, "join localhost");
        }
        return game;
    }

    /** Runs start commands (see Main) and the client ticks after each. */
    public static void run(String... lines) {
        Minecraft game = get();
        for (String line : lines) {
            // Main.run returns the number of ticks that follow the command; zero means none are
            // run.
            int ticks = Main.run(game, line);
            for (int i = 0; i < ticks; i++) Main.tick(game);
        }
    }
}
