// Stand-in for the host game's class net.minecraft.world.inventory.AbstractContainerMenu: only the members the mod calls, written from its callers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * A click as the game applies it: PICKUP (button 0 the whole stack, 1 half or one item; slot
     * -999 throws what is carried), QUICK_MOVE, SWAP (button = hotbar index or 40, the off hand),
     * THROW (button 0 one item, 1 the stack), CLONE (creative), PICKUP_ALL. Thrown items are gone.
     * A right click (PICKUP, button 1) with a bundle on the cursor or in the slot follows the bundle.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == -999) {
            if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
                if (button == 0) carried = ItemStack.EMPTY;
                else carried.shrink(1);
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack in = slot.getItem();
        // Unlike the game, no slot here checks whether it may take or give an item. QUICK_CRAFT,
        // the drag that spreads a stack over several slots, falls to the default case and does
        // nothing.
        switch (input) {
            case PICKUP -> {
                if (button == 1 && clickBundle(slot, in)) return;
                if (carried.isEmpty()) {
                    if (in.isEmpty()) return;
                    int take = button == 0 ? in.getCount() : (in.getCount() + 1) / 2;
                    carried = in.copyWithCount(take);
                    shrinkSlot(slot, take);
                } else if (in.isEmpty()) {
                    int put = Math.min(button == 0 ? carried.getCount() : 1, carried.getMaxStackSize());
                    slot.set(carried.copyWithCount(put));
                    shrinkCarried(put);
                } else if (ItemStack.isSameItemSameComponents(in, carried)) {
                    int put = Math.min(in.getMaxStackSize() - in.getCount(), button == 0 ? carried.getCount() : 1);
                    in.grow(Math.max(0, put));
                    shrinkCarried(Math.max(0, put));
                } else {
                    // The game swaps only when the carried stack fits the slot's stack limit; this
                    // swaps every time.
                    slot.set(carried);
                    carried = in;
                }
            }
            case QUICK_MOVE -> quickMoveStack(player, slotId);
            case SWAP -> {
                // The game also checks that the slot may hold the swapped stack and that it fits
                // the slot's limit; this swaps unconditionally.
                Inventory inv = player.getInventory();
                ItemStack other = inv.getItem(button);
                slot.set(other);
                inv.setItem(button, in);
            }
            case THROW -> {
                if (carried.isEmpty() && !in.isEmpty()) shrinkSlot(slot, button == 0 ? 1 : in.getCount());
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && !in.isEmpty())
                    carried = in.copyWithCount(in.getMaxStackSize());
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty()) return;
                // This makes one pass over the slots. The game makes two, taking from stacks that
                // are not full before full ones.
                for (Slot s : slots) {
                    ItemStack t = s.getItem();
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (t.isEmpty() || s instanceof ResultSlot || !ItemStack.isSameItemSameComponents(t, carried)) continue;
                    int take = Math.min(t.getCount(), carried.getMaxStackSize() - carried.getCount());
                    carried.grow(take);
                    shrinkSlot(s, take);
                }
            }
            default -> {
            }
        }
    }

    /**
     * A right click with a bundle: one on the cursor takes in the slot's stack, one in the slot
     * takes in what is carried or, with nothing carried, gives out its first stack; each only as
     * far as it has room. False when no bundle is in the click.
     */
    private boolean clickBundle(Slot slot, ItemStack in) {
        BundleContents held = carried.get(DataComponents.BUNDLE_CONTENTS);
        BundleContents there = in.get(DataComponents.BUNDLE_CONTENTS);
        if (held != null && !in.isEmpty()) {
            int n = held.room(in);
            if (n <= 0) return true;
            carried.set(DataComponents.BUNDLE_CONTENTS, held.with(in.copyWithCount(n)));
            shrinkSlot(slot, n);
        } else if (there != null && carried.isEmpty()) {
            if (there.items().isEmpty()) return true;
            carried = there.items().get(0).copy();
            in.set(DataComponents.BUNDLE_CONTENTS, there.withoutFirst());
        } else if (there != null) {
            int n = there.room(carried);
            if (n <= 0) return true;
            in.set(DataComponents.BUNDLE_CONTENTS, there.with(carried.copyWithCount(n)));
            shrinkCarried(n);
        } else {
            return false;
        }
        return true;
    }

    private void shrinkSlot(Slot slot, int n) {
        ItemStack in = slot.getItem();
        in.shrink(n);
        if (in.isEmpty()) slot.set(ItemStack.EMPTY);
    }

    private void shrinkCarried(int n) {
        carried.shrink(n);
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /**
     * Shift click: the stack moves to the other side, filling stacks of its kind first, then empty
     * slots. A player inventory slot goes to the other container; in the player's own menu the
     * hotbar and the main inventory face each other (its crafting grid is no other side), and the
     * grid and its result go to the inventory. Returns what is left in the slot.
     */
    public ItemStack quickMoveStack(Player player, int index) {
        // The game's base class leaves this method abstract, and each menu writes its own; here
        // one rule serves every menu.
        Slot from = slots.get(index);
        ItemStack stack = from.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        boolean fromPlayer = from.container instanceof Inventory;
        boolean hasOther = false;
        for (Slot s : slots)
            if (!(s.container instanceof Inventory) && !(this instanceof InventoryMenu)) hasOther = true;
        java.util.List<Slot> targets = new java.util.ArrayList<>();
        for (Slot s : slots) {
            if (s == from || s instanceof ResultSlot || s instanceof MerchantResultSlot) continue;
            boolean own = s.container instanceof Inventory;
            int i = s.getContainerSlot();
            boolean take;
            if (hasOther && fromPlayer) take = !own;
            else if (!fromPlayer) take = own && i < Inventory.INVENTORY_SIZE;
            else if (from.getContainerSlot() < 9) take = own && i >= 9 && i < Inventory.INVENTORY_SIZE;
            else take = own && i < 9;
            if (take) targets.add(s);
        }
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (Slot s : targets) {
                if (stack.isEmpty()) break;
                ItemStack t = s.getItem();
                if (pass == 0 && !t.isEmpty() && ItemStack.isSameItemSameComponents(t, stack)) {
                    int put = Math.min(t.getMaxStackSize() - t.getCount(), stack.getCount());
                    if (put <= 0) continue;
                    t.grow(put);
                    stack.shrink(put);
                } else if (pass == 1 && t.isEmpty()) {
                    s.set(stack.copy());
                    stack.setCount(0);
                }
            }
        }
        if (stack.isEmpty()) from.set(ItemStack.EMPTY);
        return from.getItem();
    }
}
