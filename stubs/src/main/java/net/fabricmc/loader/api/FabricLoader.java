// Stand-in for the Fabric loader's class net.fabricmc.loader.api.FabricLoader: only the members the mod calls, written from its callers.
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.LoadedMods;
import net.minecraft.client.Minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder the start gave the game (run/ while no game exists yet). */
    public Path getGameDir() {
        Minecraft mc = Minecraft.getInstance();
        Path dir = mc != null ? mc.gameDirectory.toPath() : Path.of("run");
        return dir.toAbsolutePath().normalize();
    }

    /** {@code <gameDir>/config}, created on first use. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
            // callers that write there report their own failure
        }
        return dir;
    }

    /** Only this mod and the game are loaded here. */
    public boolean isModLoaded(String id) {
        // Only "minecraft" and "welrovel" are ever found, so "fabricloader" or "java", which the
        // Fabric loader reports as loaded, give false here.
        return LoadedMods.get(id).isPresent();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return LoadedMods.get(id);
    }
}
