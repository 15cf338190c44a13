// Stand-in for the host game's class net.minecraft.network.codec.StreamMemberEncoder: only the members the mod calls, written from its callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
