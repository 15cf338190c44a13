// Stand-in for the host game's class net.minecraft.network.chat.numbers.BlankFormat: only the members the mod calls, written from its callers.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {
    }

    @Override
    public MutableComponent format(int value) {
        return Component.empty();
    }
}
