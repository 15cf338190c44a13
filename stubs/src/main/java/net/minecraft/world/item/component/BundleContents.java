// Stand-in for the host game's class net.minecraft.world.item.component.BundleContents: only the members the mod calls, written from its callers.
package net.minecraft.world.item.component;

import com.mojang.serialization.DataResult;

import net.minecraft.world.item.ItemInstance;

import org.apache.commons.lang3.math.Fraction;

public final class BundleContents {
    private BundleContents() {
    }

    /** The share of a bundle one item of the stack takes: one over its stack size. */
    private static DataResult<Fraction> getWeight(ItemInstance stack) {
        Integer max = stack.get(net.minecraft.core.component.DataComponents.MAX_STACK_SIZE);
        return DataResult.success(Fraction.getFraction(1, max == null || max < 1 ? 1 : max));
    }
}
