// Stand-in for the host game's class net.minecraft.network.codec.StreamEncoder: only the members the mod calls, written from its callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
