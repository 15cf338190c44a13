/*
 * Sorts a list of non-empty item stacks in place by the key of the chosen mode. Every mode then
 * breaks ties by registry id, then by larger count first, then by shown name. CREATIVE rebuilds
 * its position map from all creative tabs and then the whole item registry on every call. QUANTITY
 * first totals the counts per item over the same list it sorts.
 */
package de.welrovel.client.mousewheelie.client.inventory.sort;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The order a sort leaves a region in. Ties fall back to the larger stack first, then the name.
 */
public enum SortMode {
    /** Do not sort. */
    NONE,
    /** The order the items have in the creative inventory; items missing there go last, by id. */
    CREATIVE,
    /** By the shown name. */
    ALPHABET,
    /** By how many of the item the region holds in total, most first. */
    QUANTITY,
    /** By the item's raw registry id. */
    RAW_ID;

    /** Sorts the stacks (no empty ones) in place. */
    public void sort(List<ItemStack> stacks) {
        if (this == NONE) return;
        Comparator<ItemStack> key = switch (this) {
            case CREATIVE -> {
                Map<Item, Integer> order = creativeOrder();
                // Every registry item already has a position from creativeOrder, so the MAX_VALUE
                // default only places items missing from that map last.
                yield Comparator.comparingInt(s -> order.getOrDefault(s.getItem(), Integer.MAX_VALUE));
            }
            case ALPHABET -> Comparator.comparing(SortMode::name);
            case QUANTITY -> {
                Map<Item, Integer> totals = new HashMap<>();
                // Totals cover the whole list. Stacks of 64 and 10 cobblestone plus one of 32 dirt
                // give cobblestone 74 and dirt 32, so both cobblestone stacks come before the
                // dirt.
                for (ItemStack s : stacks) totals.merge(s.getItem(), s.getCount(), Integer::sum);
                yield Comparator.comparingInt((ItemStack s) -> totals.get(s.getItem())).reversed();
            }
            default -> Comparator.comparingInt(SortMode::rawId);
        };
        // The id keeps different items with the same key apart, so equal items stay together.
        stacks.sort(key.thenComparingInt(SortMode::rawId)
                .thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed())
                .thenComparing(SortMode::name));
    }

    private static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    private static int rawId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getId(stack.getItem());
    }

    /** First position of each item over all creative tabs; items absent from them come after, by id. */
    private static Map<Item, Integer> creativeOrder() {
        Map<Item, Integer> order = new HashMap<>();
        int i = 0;
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
            for (ItemStack s : tab.getDisplayItems()) {
                // The argument i++ runs even when putIfAbsent keeps an earlier entry. An item's
                // first tab position therefore wins, and later positions keep rising with gaps.
                order.putIfAbsent(s.getItem(), i++);
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            order.putIfAbsent(item, i++);
        }
        return order;
    }
}
