// Stand-in for the host game's class net.minecraft.world.level.biome.Biome: only the members the mod calls, written from its callers.
package net.minecraft.world.level.biome;

public class Biome {
}
