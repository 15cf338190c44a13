// Stand-in for the host game's class net.minecraft.world.item.ItemInstance: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;

public interface ItemInstance {
    Item getItem();

    int getCount();

    <T> T get(DataComponentType<? extends T> type);
}
