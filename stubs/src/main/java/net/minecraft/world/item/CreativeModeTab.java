// Stand-in for the host game's class net.minecraft.world.item.CreativeModeTab: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A tab of the creative inventory and the items it shows, in order. */
public class CreativeModeTab {
    private final String name;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(String name, Item... items) {
        this.name = name;
        for (Item item : items)
            displayItems.add(new ItemStack(item));
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    @Override
    public String toString() {
        return "CreativeModeTab{" + name + "}";
    }
}
