// Stand-in for the host game's class net.minecraft.world.item.component.BundleContents: only the members the mod calls, written from its callers.
package net.minecraft.world.item.component;

import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.math.Fraction;

/** The stacks in a bundle. A bundle holds a weight of one: each item weighs {@link #getWeight}. */
public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    /** The stacks, the last one put in first: that one comes out next. */
    public List<ItemStack> items() {
        return items;
    }

    /** The share of a bundle one item of the stack takes: one over its stack size. */
    private static DataResult<Fraction> getWeight(ItemInstance stack) {
        // Weight comes only from the maximum stack size here. Minecraft also weighs a nested
        // bundle as one sixteenth plus its contents, and a beehive holding bees as a whole bundle.
        Integer max = stack.get(net.minecraft.core.component.DataComponents.MAX_STACK_SIZE);
        return DataResult.success(Fraction.getFraction(1, max == null || max < 1 ? 1 : max));
    }

    /** Host side: how many items of the stack fit in beside the contents. */
    public int room(ItemStack stack) {
        Fraction left = Fraction.ONE;
        for (ItemStack s : items)
            left = left.subtract(getWeight(s).getOrThrow().multiplyBy(Fraction.getFraction(s.getCount(), 1)));
        return Math.min(stack.getCount(), left.divideBy(getWeight(stack).getOrThrow()).intValue());
    }

    /** Host side: the contents with the stack put in first. */
    public BundleContents with(ItemStack stack) {
        List<ItemStack> out = new ArrayList<>();
        out.add(stack);
        out.addAll(items);
        return new BundleContents(out);
    }

    /** Host side: the contents without their first stack. */
    public BundleContents withoutFirst() {
        return new BundleContents(items.subList(1, items.size()));
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
