// Stand-in for the host game's class net.minecraft.world.entity.player.Inventory: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** 36 main slots (0..8 the hotbar), 36..39 armour (feet to head), 40 the off hand. */
public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public static int getSelectionSize() {
        return 9;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE)
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty())
            return ItemStack.EMPTY;
        ItemStack out = s.copyWithCount(Math.min(count, s.getCount()));
        s.shrink(out.getCount());
        if (s.isEmpty())
            items[slot] = ItemStack.EMPTY;
        return out;
    }

    /** Host side: the server puts a stack into the selected slot when it is empty, else into the first free slot. */
    public boolean add(ItemStack stack) {
        // Never merges into a stack of the same item and stores the given stack whole; the game's
        // add first tops up matching stacks, can store part of the stack and shrinks the one
        // passed in.
        int slot = items[selected].isEmpty() ? selected : -1;
        for (int i = 0; slot < 0 && i < INVENTORY_SIZE; i++)
            if (items[i].isEmpty())
                slot = i;
        if (slot < 0)
            return false;
        items[slot] = stack;
        return true;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot))
            throw new IllegalArgumentException("Invalid selected slot");
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public boolean isEmpty() {
        for (ItemStack s : items)
            if (!s.isEmpty())
                return false;
        return true;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
