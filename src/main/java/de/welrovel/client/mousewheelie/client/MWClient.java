/*
 * Turns mouse, key and tick hooks into inventory actions. Each public entry point checks
 * MouseWheelie.active and the matching MWConfig flag, finds slots in the open menu and queues
 * clicks through InteractionManager.pushClickEvent; it never edits stacks directly. The per-tick
 * path is tick, then checkRefill, then InteractionManager.tick, and several entry points call
 * InteractionManager.tick first so they read the menu after earlier queued clicks. Shared static
 * state is the hand snapshot used for refill, the last dragged slot and the Space flag, all reset
 * by init. Sorting is worked out by Plan on copies of the stacks before any click is queued.
 */
package de.welrovel.client.mousewheelie.client;

import com.mojang.serialization.DataResult;

import de.welrovel.client.mixin.AbstractContainerScreenAccessor;
import de.welrovel.client.mousewheelie.MWConfig;
import de.welrovel.client.mousewheelie.MouseWheelie;
import de.welrovel.client.mousewheelie.client.inventory.sort.SortMode;
import de.welrovel.client.mousewheelie.client.mixin.item.BundleContentsAccessor;
import de.welrovel.client.mousewheelie.client.network.InteractionManager;
import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.apache.commons.lang3.math.Fraction;

/**
 * The work behind the Mouse Wheelie hooks: sorting on middle click, moving items with the wheel,
 * moving stacks by Shift/Ctrl + drag, filling a stack up with Space + click, refilling the hands,
 * picking tools, quick craft and trade,
 * and the drop modifier; dragging stacks into a bundle, picking from bundles and scrolling the
 * creative tabs. The mixins only hand their calls on to here. Every change to a container
 * is a click queued in InteractionManager.
 */
public final class MWClient {

    /** Player inventory indices 0..8 are the hotbar, 9..35 the main inventory. */
    private static final int HOTBAR_SIZE = 9;
    /** How far the creative inventory's tabs reach up from the top edge of its window. */
    private static final int TAB_ROW_HEIGHT = 28;

    /**
     * These hold the selected hotbar index and copies of both hands from the previous tick. The
     * values -1 and EMPTY mean nothing is remembered, so the first tick after init can never
     * trigger a refill.
     */
    private static int lastSelected = -1;
    private static ItemStack lastMain = ItemStack.EMPTY;
    private static ItemStack lastOff = ItemStack.EMPTY;
    /** The last slot a drag passed over. */
    private static Slot lastDragged;
    /** Space is held on the open container screen. */
    private static boolean space;

    private MWClient() {
    }

    /**
     * Read on every call rather than cached, so each per-tick sync is seen at once.
     */
    private static MWConfig config() {
        return MouseWheelie.config;
    }

    /** Forgets the click queue and the remembered hands; safe to call more than once. */
    public static void init() {
        InteractionManager.clear();
        lastSelected = -1;
        lastMain = ItemStack.EMPTY;
        lastOff = ItemStack.EMPTY;
        lastDragged = null;
        space = false;
    }

    /** A key going down or up on a container screen; Space (44) makes a left click fill up. */
    public static void key(int key, boolean down) {
        if (key == 44) space = down;
    }

    /** Every client tick, after the module settings were copied into the config. */
    public static void tick() {
        if (!MouseWheelie.active) {
            // The hands seen before the module went off must not trigger a refill when it is back.
            init();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Space counts only while held on an open container screen; its release elsewhere never reaches key().
        if (!(mc.gui.screen() instanceof AbstractContainerScreenAccessor)) space = false;
        // Without a player there is no inventory to watch. init also clears the click queue, so no
        // click is left waiting for the next player.
        if (mc.player == null) {
            init();
            return;
        }
        // Refill runs before the queue is worked through, so a swap it queues is handled by the
        // InteractionManager.tick call on the next line.
        checkRefill(mc, mc.player);
        InteractionManager.tick();
    }

    // ---- hand refill ----

    /** A hand that held something last tick and is empty now, with the same slot selected and no
     *  screen open, is filled from the inventory. */
    private static void checkRefill(Minecraft mc, Player player) {
        Inventory inv = player.getInventory();
        int selected = inv.getSelectedSlot();
        ItemStack main = inv.getItem(selected);
        ItemStack off = inv.getItem(Inventory.SLOT_OFFHAND);
        // Refill only happens in the bare world with the inventory menu open. If a screen or
        // another menu is open, the hand may have emptied because items were moved rather than
        // used up.
        if (config().refill.enable && mc.gui.screen() == null && player.containerMenu == player.inventoryMenu) {
            // The same selected slot is required, so scrolling to an empty hotbar slot is not
            // mistaken for a used-up stack. For example, slot 2 held 5 torches last tick and is
            // empty now with slot 2 still selected, so refill looks for torches.
            if (selected == lastSelected && main.isEmpty() && !lastMain.isEmpty()) {
                refillHand(player, selected, lastMain);
            }
            // The off hand has no selection that can change, so only the "empty now, held
            // something last tick" check applies.
            if (config().refill.offHand && off.isEmpty() && !lastOff.isEmpty()) {
                refillHand(player, Inventory.SLOT_OFFHAND, lastOff);
            }
        }
        // The snapshot is taken even while refill is off or a screen is open, so turning refill on
        // or closing a screen compares against the latest hands. copy() keeps later changes to the
        // live stacks out of the snapshot.
        lastSelected = selected;
        lastMain = main.copy();
        lastOff = off.copy();
    }

    /** Swaps a stack like the used-up one into the hand slot (a hotbar index or the off hand).
     *  The rest of the same stack first, else the same item (a fresh tool); main inventory before
     *  the hotbar, never the other hand. */
    public static boolean refillHand(Player player, int handSlot, ItemStack usedUp) {
        Inventory inv = player.getInventory();
        int from = -1;
        // Pass 0 looks for an exact match of item and components, pass 1 for any stack of the same
        // item. The outer loop stops after the first pass that finds a slot.
        for (int pass = 0; pass < 2 && from < 0; pass++) {
            for (int n = 0; n < Inventory.INVENTORY_SIZE; n++) {
                // Rotates the scan so it starts in the main inventory. With INVENTORY_SIZE 36, n =
                // 0..26 gives i = 9..35 and n = 27..35 gives i = 0..8, so the hotbar is searched
                // last.
                int i = (n + HOTBAR_SIZE) % Inventory.INVENTORY_SIZE;
                ItemStack s = inv.getItem(i);
                // Both the target slot and the selected slot are skipped. This way the main hand
                // is never emptied to fill the off hand, and a hand never swaps with itself.
                if (i == handSlot || i == inv.getSelectedSlot() || s.isEmpty()) continue;
                if (pass == 0 ? ItemStack.isSameItemSameComponents(s, usedUp) : ItemStack.isSameItem(s, usedUp)) {
                    from = i;
                    break;
                }
            }
        }
        // The inventory index has to become the inventory menu's slot number before it can be
        // clicked. If no menu slot matches, nothing is queued and the method returns false.
        Slot slot = from < 0 ? null : menuSlot(player.inventoryMenu, inv, from);
        if (slot == null) return false;
        // A SWAP click with the hand slot as the button exchanges the found slot with that hotbar
        // index or the off hand. The hand is empty, so the stack simply moves into it.
        InteractionManager.pushClickEvent(player.inventoryMenu.containerId, slot.index, handSlot, ContainerInput.SWAP);
        return true;
    }

    // ---- tool pick ----

    /** Picking a block (middle click in the world): selects the fastest tool for it from the
     *  hotbar, or swaps it from the main inventory into the selected slot. True when the game's
     *  own pick is to be skipped. */
    public static boolean pickTool(Minecraft mc) {
        if (!MouseWheelie.active || !config().toolPicking.holdTool) return false;
        if (mc.player == null || mc.level == null || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) return false;
        BlockState state = mc.level.getBlockState(hit.getBlockPos());
        Inventory inv = mc.player.getInventory();
        int selected = inv.getSelectedSlot();
        // The held item's speed is the bar to beat. A slot is chosen only when it is strictly
        // faster, so a tie keeps the current item.
        float held = inv.getItem(selected).getDestroySpeed(state);
        int best = -1;
        float bestSpeed = held;
        // With pickFromInventory off, the scan stops at the hotbar. With it on, all 36 slots are
        // scanned hotbar first, so a hotbar tool wins a tie with an equally fast tool in the main
        // inventory.
        int end = config().toolPicking.pickFromInventory ? Inventory.INVENTORY_SIZE : HOTBAR_SIZE;
        for (int i = 0; i < end; i++) {
            float speed = inv.getItem(i).getDestroySpeed(state);
            if (speed > bestSpeed) {
                best = i;
                bestSpeed = speed;
            }
        }
        // No faster slot exists. A destroy speed above 1 means the held item already works as a
        // tool on this block, so the game's pick is skipped. An empty hand gives 1, which returns
        // false.
        if (best < 0) {
            // Already holding the right tool: keep it. No tool at all: the game picks the block.
            return held > 1f;
        }
        if (best < HOTBAR_SIZE) {
            inv.setSelectedSlot(best);
        } else {
            // A tool in the main inventory is swapped into the selected hotbar slot by a SWAP
            // click with the selected index as the button. The tick right after handles it at once
            // instead of waiting for the next client tick.
            Slot slot = menuSlot(mc.player.inventoryMenu, inv, best);
            if (slot == null) return false;
            InteractionManager.pushClickEvent(mc.player.inventoryMenu.containerId, slot.index, selected, ContainerInput.SWAP);
            InteractionManager.tick();
        }
        return true;
    }

    /** Picking a block whose item is nowhere in the inventory but in a bundle there: takes it out
     *  into the selected hotbar slot. The bundle gives out its first stack, so the stacks before
     *  the wanted one wait in empty slots and go back in after it, in their order. True when the
     *  game's own pick is to be skipped. */
    public static boolean pickFromBundle(Minecraft mc) {
        if (!MouseWheelie.active || !config().general.pickFromBundles) return false;
        if (mc.player == null || mc.level == null || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) return false;
        Item wanted = mc.level.getBlockState(hit.getBlockPos()).getBlock().asItem();
        if (wanted == Items.AIR) return false;
        Inventory inv = mc.player.getInventory();
        int selected = inv.getSelectedSlot();
        int bundle = -1;
        int before = 0;
        List<Integer> free = new ArrayList<>();
        // One scan does three jobs. It gives up if the item lies loose anywhere, it collects empty
        // slots other than the selected one in index order, and it remembers the first bundle
        // holding the item together with the item's position inside it.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inv.getItem(i);
            // In the inventory itself: the game's own pick takes it.
            if (s.is(wanted)) return false;
            if (s.isEmpty() && i != selected) free.add(i);
            BundleContents contents = s.get(DataComponents.BUNDLE_CONTENTS);
            // The bundle >= 0 check freezes the first bundle found. The scan still goes on, so it
            // can collect free slots and spot loose copies of the item.
            if (contents == null || bundle >= 0) continue;
            for (int k = 0; k < contents.items().size(); k++) {
                if (contents.items().get(k).is(wanted)) {
                    bundle = i;
                    before = k;
                    break;
                }
            }
        }
        // The wanted stack goes straight into the hand when it is empty, else into a free slot first.
        if (inv.getItem(selected).isEmpty()) free.addFirst(selected);
        // before stacks sit ahead of the wanted one, so before + 1 free slots are needed. For
        // example, the wanted item at position 2 needs 3 free slots, or 2 plus an empty selected
        // slot.
        if (bundle < 0 || free.size() <= before) return false;
        InventoryMenu menu = mc.player.inventoryMenu;
        int id = menu.containerId;
        int from = menuSlot(menu, inv, bundle).index;
        // A right click on the bundle with an empty cursor takes out its first stack, and a left
        // click drops that stack into free slot k, counting down. For example, with before = 2,
        // the first stack goes to free[2], the second to free[1] and the wanted one to free[0].
        for (int k = before; k >= 0; k--) {
            InteractionManager.pushClickEvent(id, from, 1, ContainerInput.PICKUP);
            InteractionManager.pushClickEvent(id, menuSlot(menu, inv, free.get(k)).index, 0, ContainerInput.PICKUP);
        }
        // The waiting stacks are picked up and right-clicked back into the bundle from free[1] up
        // to free[before]. The bundle's original first stack therefore goes back in last.
        for (int k = 1; k <= before; k++) {
            InteractionManager.pushClickEvent(id, menuSlot(menu, inv, free.get(k)).index, 0, ContainerInput.PICKUP);
            InteractionManager.pushClickEvent(id, from, 1, ContainerInput.PICKUP);
        }
        // If the hand was not empty, the wanted stack sits in a free slot. A SWAP with the
        // selected index as the button moves it into the hand and puts the held stack where it
        // was.
        if (free.getFirst() != selected) {
            InteractionManager.pushClickEvent(id, menuSlot(menu, inv, free.getFirst()).index, selected, ContainerInput.SWAP);
        }
        // The queue is handled now rather than next tick. Returning true tells the caller to skip
        // the game's own pick.
        InteractionManager.tick();
        return true;
    }

    // ---- container screens ----

    /** The active slot under a GUI position, for a window whose top left corner is at left, top. */
    public static Slot slotAt(AbstractContainerMenu menu, int left, int top, double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - left - slot.x;
            double y = mouseY - top - slot.y;
            // A slot spans 16 px from its x, y, widened by one pixel up and left, so offsets
            // -1..16 count on both axes. For example, the mouse at left + slot.x + 16 is still
            // over the slot, but at +17 it is not. The first active match in menu order wins.
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    /** A mouse click (MouseButtonEvent's buttons) on a container screen; true when it was used:
     *  middle click sorts, Alt + left click throws the stack, Ctrl + left click moves it to the
     *  other side, right click on a result slot crafts (or trades) at once. */
    public static boolean mouseClicked(AbstractContainerMenu menu, Slot slot, int button,
            boolean shift, boolean ctrl, boolean alt) {
        // A new press starts a new drag; the pressed slot itself is the game's shift click.
        lastDragged = slot;
        // The drag reset above runs before these checks, so it also applies to presses that are
        // then ignored.
        if (!MouseWheelie.active || slot == null || !isOpen(menu)) return false;
        if (button == MouseButtonEvent.MIDDLE) {
            return triggerSort(menu, slot, shift, ctrl);
        }
        // Apart from sorting, every action here needs an empty cursor and a stack under the mouse;
        // anything else is left to the game.
        if (!menu.getCarried().isEmpty() || !slot.hasItem()) return false;
        if (button == MouseButtonEvent.LEFT && alt && config().general.enableDropModifier) {
            // Button 1 throws the whole stack. Drop protection still checks it when it is sent.
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 1, ContainerInput.THROW);
            return true;
        }
        // This is checked before Ctrl, so Space + Ctrl + click fills the stack up instead of
        // moving it. Result slots are left to the game.
        if (button == MouseButtonEvent.LEFT && space && !isResult(slot)) {
            // Space + click fills the stack up: take it, gather the same items onto it, put it back.
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.PICKUP);
            // PICKUP_ALL, with the stack on the cursor, gathers matching items onto it up to a
            // full stack. The third click puts the stack back into the same slot.
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.PICKUP_ALL);
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.PICKUP);
            return true;
        }
        if (button == MouseButtonEvent.LEFT && ctrl && !shift && !isResult(slot)) {
            // Ctrl + click moves the stack like a shift click, so a Ctrl drag starts with it.
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.QUICK_MOVE);
            return true;
        }
        // QUICK_MOVE on a result slot crafts or trades as often as the inputs and free room allow,
        // all from one right click.
        if (button == MouseButtonEvent.RIGHT && config().general.enableQuickCraft && isResult(slot)) {
            InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.QUICK_MOVE);
            return true;
        }
        return false;
    }

    /** Shift or Ctrl + dragging with the left button: each slot the mouse passes over moves its
     *  stack to the other side, once per drag. With a bundle on the cursor, each stack passed over
     *  goes into the bundle while it has room. */
    public static boolean mouseDragged(AbstractContainerMenu menu, Slot slot, int button, boolean shift, boolean ctrl) {
        // Only a change of slot acts, so hovering over one slot during a drag sends one click, not
        // one per mouse event. The pressed slot is already lastDragged from mouseClicked, so it is
        // skipped here.
        if (!MouseWheelie.active || slot == null || slot == lastDragged || !isOpen(menu)) return false;
        // The bundle case comes first and accepts any button or modifier. lastDragged is updated
        // whether or not the stack fits.
        if (config().general.enableBundleDragging && menu.getCarried().has(DataComponents.BUNDLE_CONTENTS)) {
            lastDragged = slot;
            return dragIntoBundle(menu, slot);
        }
        // lastDragged is only set after these checks. A slot passed over without Shift or Ctrl can
        // therefore still act if the modifier is pressed while the mouse is over it.
        if (button != MouseButtonEvent.LEFT || !(shift || ctrl) || !menu.getCarried().isEmpty()) return false;
        lastDragged = slot;
        // The slot is remembered before the item check, so empty slots passed over also count as
        // visited.
        if (!slot.hasItem() || isResult(slot)) return false;
        InteractionManager.pushClickEvent(menu.containerId, slot.index, 0, ContainerInput.QUICK_MOVE);
        return true;
    }

    /** A right click on the slot puts its stack into the carried bundle, as far as it fits; sent
     *  only when at least one item of it fits. */
    private static boolean dragIntoBundle(AbstractContainerMenu menu, Slot slot) {
        // Earlier clicks first, so the bundle holds what the game has put in.
        InteractionManager.tick();
        ItemStack stack = slot.getItem();
        BundleContents contents = menu.getCarried().get(DataComponents.BUNDLE_CONTENTS);
        if (stack.isEmpty() || contents == null || isResult(slot)) return false;
        // Room starts at one whole bundle, and each held stack takes its weight times its count.
        // For example, 16 items of weight 1/64 each leave 1 - 16/64 = 3/4.
        Fraction room = Fraction.ONE;
        for (ItemStack s : contents.items()) {
            room = room.subtract(BundleContentsAccessor.callGetWeight(s).getOrThrow()
                    .multiplyBy(Fraction.getFraction(s.getCount(), 1)));
        }
        DataResult<Fraction> weight = BundleContentsAccessor.callGetWeight(stack);
        // Only the weight of a single item is compared with the room left, so one fitting item is
        // enough to send the click. A failed weight lookup sends nothing.
        if (!weight.isSuccess() || weight.getOrThrow().compareTo(room) > 0) return false;
        InteractionManager.pushClickEvent(menu.containerId, slot.index, 1, ContainerInput.PICKUP);
        return true;
    }

    /** Middle click: sorts the region of the slot by the mode for the held modifier. */
    public static boolean triggerSort(AbstractContainerMenu menu, Slot slot, boolean shift, boolean ctrl) {
        if (!MouseWheelie.active || slot == null || !isOpen(menu) || !menu.getCarried().isEmpty()) return false;
        MWConfig.Sort sort = config().sort;
        // Ctrl takes precedence over Shift, so with both held the Ctrl mode is used.
        SortMode mode = ctrl ? sort.controlSort : shift ? sort.shiftSort : sort.primarySort;
        if (mode == null || mode == SortMode.NONE) return false;
        List<Slot> region = sortRegion(menu, slot);
        if (region.isEmpty()) return false;
        // Earlier clicks first, so the plan starts from the menu as it will be.
        InteractionManager.tick();
        // Plan copies the region's stacks now and queues every click of the sort in one go.
        new Plan(menu.containerId, region).sort(mode);
        return true;
    }

    /** The wheel over a slot: towards you (down) moves one item of it into the other part of the
     *  menu, away from you (up) pulls one like it from there. Invert swaps the two. */
    public static ScrollAction mouseScrolled(AbstractContainerMenu menu, Slot slot, double amount) {
        if (!MouseWheelie.active || !config().scrolling.enable || slot == null || amount == 0
                || !isOpen(menu) || !menu.getCarried().isEmpty()) return ScrollAction.PASS;
        List<Slot> other = otherRegion(menu, slot);
        if (other.isEmpty()) return ScrollAction.PASS;
        // The queue is processed before the slot is read, so the counts below include what earlier
        // queued clicks moved.
        InteractionManager.tick();
        ItemStack here = slot.getItem();
        if (here.isEmpty()) return ScrollAction.PASS;
        // A negative amount is the wheel turned towards you. With invert off, -1 pushes and 1
        // pulls; invert swaps them.
        boolean push = (amount < 0) != config().scrolling.invert;
        Slot from;
        Slot to;
        if (push) {
            from = slot;
            to = null;
            // The push target is the first partial stack of the same item and components in the
            // other region, else the first empty slot there. If there is neither, the result is
            // FAILURE.
            for (Slot s : other) {
                ItemStack t = s.getItem();
                if (!t.isEmpty() && ItemStack.isSameItemSameComponents(t, here) && t.getCount() < t.getMaxStackSize()) {
                    to = s;
                    break;
                }
            }
            if (to == null) {
                for (Slot s : other) {
                    if (!s.hasItem()) {
                        to = s;
                        break;
                    }
                }
            }
            if (to == null) return ScrollAction.FAILURE;
        } else {
            // A full stack cannot take more, so pulling fails at once.
            if (here.getCount() >= here.getMaxStackSize()) return ScrollAction.FAILURE;
            to = slot;
            from = null;
            // The smallest stack, so partial stacks are used up first.
            for (Slot s : other) {
                ItemStack t = s.getItem();
                if (!t.isEmpty() && ItemStack.isSameItemSameComponents(t, here)
                        && (from == null || t.getCount() < from.getItem().getCount())) from = s;
            }
            if (from == null) return ScrollAction.FAILURE;
        }
        // Take the stack, put one item down, put the rest back.
        int id = menu.containerId;
        // The count is read before any click. With a single item, moving it empties the source and
        // nothing is put back. For example, from 5: pick up 5, a right click leaves 1 in the
        // target, and a left click returns 4.
        int count = from.getItem().getCount();
        InteractionManager.pushClickEvent(id, from.index, 0, ContainerInput.PICKUP);
        InteractionManager.pushClickEvent(id, to.index, 1, ContainerInput.PICKUP);
        if (count > 1) InteractionManager.pushClickEvent(id, from.index, 0, ContainerInput.PICKUP);
        return ScrollAction.SUCCESS;
    }

    /** The wheel over the creative inventory's tab row (along the top edge, above the window):
     *  towards you selects the next tab, away from you the previous one. Invert swaps the two. */
    public static ScrollAction scrollCreativeTabs(Screen screen, double mouseX, double mouseY, double amount) {
        if (!MouseWheelie.active || !config().scrolling.scrollCreativeMenuTabs || amount == 0
                || !(screen instanceof CreativeModeInventoryScreen creative)) return ScrollAction.PASS;
        AbstractContainerScreenAccessor window = (AbstractContainerScreenAccessor) creative;
        int left = window.welrovel$leftPos();
        int top = window.welrovel$topPos();
        // Only a band TAB_ROW_HEIGHT px tall directly above the window, across its width, counts.
        // For example, with top 50, mouseY from 22 up to but not including 50 is inside.
        if (mouseX < left || mouseX >= left + window.welrovel$imageWidth() || mouseY < top - TAB_ROW_HEIGHT
                || mouseY >= top) return ScrollAction.PASS;
        List<CreativeModeTab> tabs = CreativeModeTabs.allTabs();
        int next = tabs.indexOf(creative.getSelectedTab()) + ((amount < 0) != config().scrolling.invert ? 1 : -1);
        // Stepping past either end returns FAILURE instead of wrapping around to the other end.
        if (next < 0 || next >= tabs.size()) return ScrollAction.FAILURE;
        creative.selectTab(tabs.get(next));
        return ScrollAction.SUCCESS;
    }

    /** Clicks go to the player's open menu; a screen over another menu (the creative tabs) is
     *  left alone, its slot ids are not the open menu's. */
    private static boolean isOpen(AbstractContainerMenu menu) {
        Minecraft mc = Minecraft.getInstance();
        // The identity comparison ties every action to the exact menu the player has open.
        return mc.player != null && mc.gameMode != null && mc.player.containerMenu == menu;
    }

    // ---- regions ----

    /** A crafting or trading output. */
    private static boolean isResult(Slot slot) {
        return slot instanceof ResultSlot || slot instanceof MerchantResultSlot;
    }

    private static boolean isPlayer(Slot slot) {
        return slot.container instanceof Inventory;
    }

    private static boolean inMain(Slot slot) {
        int i = slot.getContainerSlot();
        return isPlayer(slot) && i >= HOTBAR_SIZE && i < Inventory.INVENTORY_SIZE;
    }

    private static boolean inHotbar(Slot slot) {
        return isPlayer(slot) && slot.getContainerSlot() < HOTBAR_SIZE;
    }

    /** What a sort covers: the main inventory, the hotbar, or the whole other container. Armour,
     *  the off hand and result slots are never sorted. */
    static List<Slot> sortRegion(AbstractContainerMenu menu, Slot slot) {
        List<Slot> out = new ArrayList<>();
        if (isResult(slot)) return out;
        for (Slot s : menu.slots) {
            if (isResult(s)) continue;
            // For player slots, main inventory and hotbar are sorted separately, and slots in
            // neither (armour, off hand) match nothing. For another container, the region is every
            // non-result slot of that same container object.
            boolean same = isPlayer(slot)
                    ? inMain(slot) && inMain(s) || inHotbar(slot) && inHotbar(s)
                    : s.container == slot.container;
            if (same) out.add(s);
        }
        return out;
    }

    /** Where the wheel moves to and from: with another container open, the other side (the
     *  player's main inventory before the hotbar); in the player's own menu, hotbar and main
     *  inventory face each other. */
    static List<Slot> otherRegion(AbstractContainerMenu menu, Slot slot) {
        List<Slot> out = new ArrayList<>();
        if (isResult(slot)) return out;
        if (menu instanceof InventoryMenu) {
            for (Slot s : menu.slots) {
                // In the player's own menu, a hotbar slot faces the main inventory and a main slot
                // faces the hotbar. Any other slot, such as armour, gets an empty list.
                if (inHotbar(slot) ? inMain(s) : inMain(slot) && inHotbar(s)) out.add(s);
            }
        } else if (isPlayer(slot)) {
            for (Slot s : menu.slots) {
                // From a player slot with another container open, the other side is every
                // non-player, non-result slot, in menu order.
                if (!isPlayer(s) && !isResult(s)) out.add(s);
            }
        } else {
            // The main inventory comes first, so pushes fill it before the hotbar, and a tie
            // between smallest stacks when pulling goes to the main inventory.
            for (Slot s : menu.slots) {
                if (inMain(s)) out.add(s);
            }
            for (Slot s : menu.slots) {
                if (inHotbar(s)) out.add(s);
            }
        }
        return out;
    }

    /** The menu's slot showing the given index of the given container. */
    static Slot menuSlot(AbstractContainerMenu menu, Container container, int index) {
        // Matches by container identity and index and returns the first match in menu order, or
        // null when the menu shows no such slot.
        for (Slot s : menu.slots) {
            if (s.container == container && s.getContainerSlot() == index) return s;
        }
        return null;
    }

    // ---- sorting ----

    /** Plans the clicks of a sort on a copy of the region, the way the game applies them. */
    private static final class Plan {
        private final int containerId;
        private final List<Slot> slots;
        private final List<ItemStack> items = new ArrayList<>();
        /**
         * cursor mirrors what the carried stack will be after the queued clicks. It starts empty
         * because triggerSort only runs with an empty cursor.
         */
        private ItemStack cursor = ItemStack.EMPTY;

        Plan(int containerId, List<Slot> slots) {
            this.containerId = containerId;
            this.slots = slots;
            // Copies, so the simulation never changes the live stacks while the real clicks are
            // still queued.
            for (Slot s : slots) items.add(s.getItem().copy());
        }

        /** A left click (PICKUP, button 0) on the region's k-th slot. */
        private void click(int k) {
            // Queues the real click, then applies the same left-click rule to the copies: pick up,
            // put down, merge as much as fits, or swap.
            InteractionManager.pushClickEvent(containerId, slots.get(k).index, 0, ContainerInput.PICKUP);
            ItemStack in = items.get(k);
            if (cursor.isEmpty()) {
                cursor = in;
                items.set(k, ItemStack.EMPTY);
            } else if (in.isEmpty()) {
                items.set(k, cursor);
                cursor = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(in, cursor)) {
                // For example, 60 in the slot and 10 on the cursor with a stack size of 64: move =
                // min(4, 10) = 4, leaving 64 and 6.
                int move = Math.min(in.getMaxStackSize() - in.getCount(), cursor.getCount());
                in.grow(move);
                cursor.shrink(move);
                if (cursor.isEmpty()) cursor = ItemStack.EMPTY;
            } else {
                items.set(k, cursor);
                cursor = in;
            }
        }

        void sort(SortMode mode) {
            int n = items.size();
            // 1. Fill up partial stacks of the same kind from later ones.
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    ItemStack a = items.get(i);
                    ItemStack b = items.get(j);
                    // This is break, not continue: once slot i is empty or full nothing more can
                    // go into it, so the rest of the inner loop is skipped.
                    if (a.isEmpty() || a.getCount() >= a.getMaxStackSize()) break;
                    if (b.isEmpty() || !ItemStack.isSameItemSameComponents(a, b)) continue;
                    // Pick up j and drop it onto i to merge; any leftover on the cursor goes back
                    // to j, so the cursor is empty after each pair. For example, 50 at i and 30 at
                    // j with a stack size of 64 leave i at 64 and return 16 to j.
                    click(j);
                    click(i);
                    if (!cursor.isEmpty()) click(j);
                }
            }
            // 2. Put the stacks into the mode's order, empty slots last.
            List<ItemStack> order = new ArrayList<>();
            for (ItemStack s : items) {
                // Copies are sorted, so mode.sort never reorders the simulated slots. The aim is
                // for slot i to end up holding order[i].
                if (!s.isEmpty()) order.add(s.copy());
            }
            mode.sort(order);
            for (int i = 0; i < order.size(); i++) {
                ItemStack want = order.get(i);
                // ItemStack.matches also compares counts, so a slot holding the right item in
                // another amount still counts as out of place.
                if (ItemStack.matches(items.get(i), want)) continue;
                int j = i + 1;
                while (j < n && !ItemStack.matches(items.get(j), want)) j++;
                if (j >= n) continue;
                ItemStack a = items.get(i);
                // An empty target takes two clicks: j is picked up and put down in i, leaving the
                // cursor empty.
                if (a.isEmpty()) {
                    click(j);
                    click(i);
                } else if (ItemStack.isSameItemSameComponents(a, want) && a.getCount() > want.getCount()) {
                    // Same kind: the fuller stack is picked up first so the two trade their counts.
                    click(i);
                    click(j);
                    click(i);
                } else if (ItemStack.isSameItemSameComponents(a, want)) {
                    // Here a holds fewer than want, since equal counts would have matched. For
                    // example, 10 at i and 64 at j: i fills to 64, and the 10 left over return to
                    // j.
                    click(j);
                    click(i);
                    click(j);
                } else {
                    // Different items: the three clicks swap the two slots through the cursor,
                    // leaving the cursor empty again.
                    click(i);
                    click(j);
                    click(i);
                }
            }
        }
    }
}
