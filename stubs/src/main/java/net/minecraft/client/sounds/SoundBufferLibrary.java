// Stand-in for the host game's class net.minecraft.client.sounds.SoundBufferLibrary: only the members the mod names, written from its callers.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
