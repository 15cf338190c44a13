// Stand-in for the host game's class net.minecraft.network.codec.StreamDecoder: only the members the mod calls, written from its callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
