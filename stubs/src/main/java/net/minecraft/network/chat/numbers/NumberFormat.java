// Stand-in for the host game's class net.minecraft.network.chat.numbers.NumberFormat: only the members the mod calls, written from its callers.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

public interface NumberFormat {
    MutableComponent format(int value);
}
