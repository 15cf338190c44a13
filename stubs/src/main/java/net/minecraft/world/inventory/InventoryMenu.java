// Stand-in for the host game's class net.minecraft.world.inventory.InventoryMenu: only the members the mod calls, written from its callers.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The player's own menu: armour, main inventory, hotbar, off hand, and the 2×2 crafting grid with its result. */
public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory) {
        // Slots are added in a different order from the game's, which puts the result first, then
        // the grid, armour, main inventory, hotbar and off hand, so menu indices differ.
        super(0);
        for (int i = 0; i < 4; i++)
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
        addSlot(new ResultSlot(resultSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++)
            addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
    }

    /**
     * A click as the game applies it, but taking the result is a craft: a click takes it onto the
     * cursor where it fits there, a shift click moves it into the inventory again and again while
     * the grid gives one (a result that does not all fit is the last craft; the rest of it is lost).
     * Then the server answers the grid's new result.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        Slot slot = slotId >= 0 && slotId < slots.size() ? slots.get(slotId) : null;
        ItemStack made = slot == null ? ItemStack.EMPTY : slot.getItem();
        if (!(slot instanceof ResultSlot)) {
            super.clicked(slotId, button, input, player);
        } else if (input == ContainerInput.QUICK_MOVE) {
            while (slot.hasItem()) {
                int count = slot.getItem().getCount();
                int left = quickMoveStack(player, slotId).getCount();
                if (left < count) craft();
                if (left > 0) break;
            }
        } else if (input == ContainerInput.PICKUP && !made.isEmpty() && (getCarried().isEmpty()
                || ItemStack.isSameItemSameComponents(getCarried(), made)
                && getCarried().getCount() + made.getCount() <= getCarried().getMaxStackSize())) {
            if (getCarried().isEmpty()) setCarried(made.copy());
            else getCarried().grow(made.getCount());
            craft();
        }
        resultSlots.setItem(0, recipe());
    }

    /** One craft uses up one item of each stack in the grid. */
    private void craft() {
        for (int i = 0; i < 4; i++) {
            ItemStack s = craftSlots.getItem(i);
            s.shrink(1);
            if (s.isEmpty()) craftSlots.setItem(i, ItemStack.EMPTY);
        }
        resultSlots.setItem(0, recipe());
    }

    /** The server's one recipe: a log alone in the grid gives four planks. */
    private ItemStack recipe() {
        ItemStack found = ItemStack.EMPTY;
        int stacks = 0;
        for (int i = 0; i < 4; i++) {
            if (craftSlots.getItem(i).isEmpty()) continue;
            found = craftSlots.getItem(i);
            stacks++;
        }
        return stacks == 1 && found.is(Items.OAK_LOG) ? new ItemStack(Items.OAK_PLANKS, 4) : ItemStack.EMPTY;
    }
}
