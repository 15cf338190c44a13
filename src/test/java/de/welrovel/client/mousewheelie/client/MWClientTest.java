/*
 * Drives the inventory tweaks through MWClient's input entry points (clicks, drags, wheel, key
 * state, block pick and creative tab scroll) against a running test game, calls tick so the
 * effects land, then checks slots, cursor and selection. setUp empties the player's inventory,
 * puts the plain inventory menu back in place and switches every feature on, so each test turns
 * off only the feature it checks. Tests that build their own menu make it player.containerMenu
 * before calling MWClient and put the inventory menu back afterwards, because the calls act on the
 * menu they are given while the player's current menu is what the game applies clicks to.
 */
package de.welrovel.client.mousewheelie.client;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mousewheelie.MouseWheelie;
import de.welrovel.client.mousewheelie.client.util.ScrollAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The inventory tweaks module's features, from the input call to the container clicks the game applies. */
class MWClientTest {
    /**
     * Shared game state, refreshed by setUp before every test; all tests work on the one live
     * player and its inventory.
     */
    private Minecraft mc;
    private Player player;
    private Inventory inv;

    @BeforeEach
    void setUp() {
        mc = TestGame.inWorld();
        // Whatever an earlier test changed is reset below: no screen, an empty inventory, hotbar
        // slot 0 selected, the inventory menu current and nothing on the cursor.
        mc.gui.setScreen(null);
        player = mc.player;
        inv = player.getInventory();
        inv.clearContent();
        inv.setSelectedSlot(0);
        player.containerMenu = player.inventoryMenu;
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        // Every feature flag starts on, so a test only turns off the one it checks;
        // invScrollInvert starts off, so wheel down pushes items out of the hovered slot.
        Modules.inventoryTweaks.setEnabled(true);
        Modules.invSort.set(true);
        Modules.invScroll.set(true);
        Modules.invScrollInvert.set(false);
        Modules.invRefill.set(true);
        Modules.invRefillOffhand.set(true);
        Modules.invToolPick.set(true);
        Modules.invQuickCraft.set(true);
        Modules.invDropModifier.set(true);
        // The tick lets the new settings take effect, and the assertion checks that MouseWheelie
        // reports itself active before any test relies on it.
        tick();
        assertTrue(MouseWheelie.active);
    }

    /**
     * Runs one game tick through Main.tick; tests call it after an input so that the moves the
     * input started are applied before slots are checked.
     */
    private void tick() {
        Main.tick(mc);
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /** A nine-slot chest menu over the player's inventory. */
    private static final class Chest extends AbstractContainerMenu {
        /**
         * Menu indices 0 to 8 are this box, so chest.getSlot(i) for i below 9 is box slot i; the
         * player's slots follow from menu index 9.
         */
        final Container box = new SimpleContainer(9);

        Chest(Inventory inv) {
            super(7);
            for (int i = 0; i < 9; i++) addSlot(new Slot(box, i, 8 + i * 18, 18));
            // Player slots sit nine to a row below the box: for i = 10, x = 8 + 1 * 18 = 26 and y
            // = 50 + 1 * 18 = 68.
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inv, i, 8 + i % 9 * 18, 50 + i / 9 * 18));
        }
    }

    /**
     * Fills a fresh chest with the same nine stacks, middle-clicks box slot 3 with the given
     * modifiers under sort mode mode, and returns each box slot as its ItemStack string (count,
     * then id) so a whole layout is compared at once. The stones (5 + 7) merge to 12 and the
     * diamonds (10 + 60) to 64 and 6, which leaves six stacks and three empty slots in every mode.
     */
    private List<String> sortChest(int mode, boolean shift, boolean ctrl) {
        Modules.invSortMode.set(mode);
        // The mode is set and ticked before the click, so the sort reads the new mode.
        tick();
        Chest chest = new Chest(inv);
        player.containerMenu = chest;
        ItemStack apple = stack(Items.GOLDEN_APPLE, 2);
        // By name, Apfel comes before Arrow, Diamond and Stone, so the Ctrl order putting the
        // apple first shows that the custom name is compared and not the item id.
        apple.set(DataComponents.CUSTOM_NAME, Component.literal("Apfel"));
        ItemStack[] in = {stack(Items.DIAMOND, 10), stack(Items.STONE, 5), stack(Items.DIAMOND_SWORD, 1),
                stack(Items.ARROW, 3), stack(Items.DIAMOND, 60), ItemStack.EMPTY, apple, ItemStack.EMPTY,
                stack(Items.STONE, 7)};
        for (int i = 0; i < 9; i++) chest.box.setItem(i, in[i]);
        // Any box slot works for the click; true means MWClient took the middle click instead of
        // leaving it to the game.
        assertTrue(MWClient.mouseClicked(chest, chest.getSlot(3), MouseButtonEvent.MIDDLE, shift, ctrl, false));
        // The sort is applied on this tick; afterwards the cursor must be empty again, so no stack
        // was left half moved.
        tick();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 9; i++) out.add(chest.box.getItem(i).toString());
        assertTrue(chest.getCarried().isEmpty());
        player.containerMenu = player.inventoryMenu;
        return out;
    }

    @Test
    void sortOrderOfEachMode() {
        // Creative order (setting 0), by name (Ctrl), by quantity (Shift), by id (setting 3).
        assertEquals(List.of("12 minecraft:stone", "1 minecraft:diamond_sword", "3 minecraft:arrow",
                "2 minecraft:golden_apple", "64 minecraft:diamond", "6 minecraft:diamond", "0 minecraft:air",
                "0 minecraft:air", "0 minecraft:air"), sortChest(0, false, false));
        // Ctrl sorts by name: Apfel, Arrow, Diamond, Diamond Sword, Stone, with the full diamond
        // stack ahead of the rest of the diamonds.
        assertEquals(List.of("2 minecraft:golden_apple", "3 minecraft:arrow", "64 minecraft:diamond",
                "6 minecraft:diamond", "1 minecraft:diamond_sword", "12 minecraft:stone", "0 minecraft:air",
                "0 minecraft:air", "0 minecraft:air"), sortChest(0, false, true));
        // Shift sorts by each item's total count, largest first: diamonds 70 (as 64 and 6), stone
        // 12, arrows 3, apples 2, sword 1.
        assertEquals(List.of("64 minecraft:diamond", "6 minecraft:diamond", "12 minecraft:stone",
                "3 minecraft:arrow", "2 minecraft:golden_apple", "1 minecraft:diamond_sword", "0 minecraft:air",
                "0 minecraft:air", "0 minecraft:air"), sortChest(0, true, false));
        // Setting 3 sorts by id alphabetically: arrow, diamond, diamond_sword, golden_apple,
        // stone.
        assertEquals(List.of("3 minecraft:arrow", "64 minecraft:diamond", "6 minecraft:diamond",
                "1 minecraft:diamond_sword", "2 minecraft:golden_apple", "12 minecraft:stone", "0 minecraft:air",
                "0 minecraft:air", "0 minecraft:air"), sortChest(3, false, false));
        // With sorting off the middle click is left to the game.
        Modules.invSort.set(false);
        tick();
        Chest chest = new Chest(inv);
        player.containerMenu = chest;
        chest.box.setItem(0, stack(Items.STONE, 1));
        assertFalse(MWClient.mouseClicked(chest, chest.getSlot(0), MouseButtonEvent.MIDDLE, false, false, false));
        player.containerMenu = player.inventoryMenu;
    }

    @Test
    void wheelMovesOneItemAndInvertTurnsItAround() {
        inv.setItem(0, stack(Items.STONE, 5));
        // menuSlot finds the inventory menu's slot that shows inventory index 0, the first hotbar
        // slot, so the test does not rely on how the menu numbers its slots.
        Slot hotbar0 = MWClient.menuSlot(player.inventoryMenu, inv, 0);
        // Down moves one item from the hotbar into the main inventory.
        assertEquals(ScrollAction.SUCCESS, MWClient.mouseScrolled(player.inventoryMenu, hotbar0, -1));
        tick();
        // One of the five stones moved: the hotbar slot keeps 4 and the single stone lands in
        // index 9, the first main-inventory slot.
        assertEquals(4, inv.getItem(0).getCount());
        assertEquals("1 minecraft:stone", inv.getItem(9).toString());
        // Up pulls one back.
        MWClient.mouseScrolled(player.inventoryMenu, hotbar0, 1);
        tick();
        assertEquals(5, inv.getItem(0).getCount());
        assertTrue(inv.getItem(9).isEmpty());
        // Inverted, down pulls and up pushes.
        Modules.invScrollInvert.set(true);
        tick();
        // With invert on, +1 now pushes, the move -1 made before: 5 becomes 4 again and index 9
        // gets 1.
        MWClient.mouseScrolled(player.inventoryMenu, hotbar0, 1);
        tick();
        assertEquals(4, inv.getItem(0).getCount());
        assertEquals(1, inv.getItem(9).getCount());
    }

    @Test
    void shiftOrCtrlDragMovesEachStackOnce() {
        Chest chest = new Chest(inv);
        player.containerMenu = chest;
        chest.box.setItem(0, stack(Items.STONE, 5));
        chest.box.setItem(1, stack(Items.DIAMOND, 3));
        chest.box.setItem(2, stack(Items.ARROW, 4));
        // The press itself is the game's shift click; the drag takes each further slot once.
        assertFalse(MWClient.mouseClicked(chest, chest.getSlot(0), MouseButtonEvent.LEFT, true, false, false));
        // The drag skips the slot of the press, which belongs to the game's shift click; as the
        // test never performs that game click, box slot 0 still holds its 5 stones at the end.
        assertFalse(MWClient.mouseDragged(chest, chest.getSlot(0), MouseButtonEvent.LEFT, true, false));
        assertTrue(MWClient.mouseDragged(chest, chest.getSlot(1), MouseButtonEvent.LEFT, true, false));
        // Box slot 1 was already taken by this drag, so passing it again returns false.
        assertFalse(MWClient.mouseDragged(chest, chest.getSlot(1), MouseButtonEvent.LEFT, true, false));
        // Ctrl instead of Shift keeps the drag going: box slot 2's arrows are taken too.
        assertTrue(MWClient.mouseDragged(chest, chest.getSlot(2), MouseButtonEvent.LEFT, false, true));
        tick();
        assertEquals(5, chest.box.getItem(0).getCount());
        assertTrue(chest.box.getItem(1).isEmpty());
        assertTrue(chest.box.getItem(2).isEmpty());
        // count sums the player's slots, so finding 3 diamonds and 4 arrows there shows both
        // stacks moved whole.
        assertEquals(3, count(Items.DIAMOND));
        assertEquals(4, count(Items.ARROW));
        player.containerMenu = player.inventoryMenu;
    }

    @Test
    void spaceClickFillsTheStackUp() {
        Chest chest = new Chest(inv);
        player.containerMenu = chest;
        chest.box.setItem(0, stack(Items.STONE, 5));
        chest.box.setItem(1, stack(Items.STONE, 7));
        inv.setItem(3, stack(Items.STONE, 60));
        // Without Space a plain click stays the game's own.
        assertFalse(MWClient.mouseClicked(chest, chest.getSlot(0), MouseButtonEvent.LEFT, false, false, false));
        // key marks key 44 as held until the matching release call; only the click between the two
        // calls sees it held.
        MWClient.key(44, true);
        assertTrue(MWClient.mouseClicked(chest, chest.getSlot(0), MouseButtonEvent.LEFT, false, false, false));
        MWClient.key(44, false);
        tick();
        // Slot 0's 5 stones take 59 more to reach 64; of the 72 stones in all (5 + 7 + 60), 8
        // remain, split between box slot 1 and the player's slots.
        assertEquals(64, chest.box.getItem(0).getCount());
        assertEquals(8, chest.box.getItem(1).getCount() + count(Items.STONE));
        assertTrue(chest.getCarried().isEmpty());
        player.containerMenu = player.inventoryMenu;
    }

    @Test
    void spaceHeldWhenNoContainerScreenIsOpenStopsCounting() {
        // Space went down on a container screen, which then closed: its release never reaches it.
        MWClient.key(44, true);
        // The press is recorded, then a tick runs with no container screen open; the click below
        // returns false, showing the held state was dropped and the plain click stays the game's.
        tick();
        Chest chest = new Chest(inv);
        player.containerMenu = chest;
        chest.box.setItem(0, stack(Items.STONE, 5));
        assertFalse(MWClient.mouseClicked(chest, chest.getSlot(0), MouseButtonEvent.LEFT, false, false, false));
    }

    private int count(Item item) {
        int n = 0;
        // Only indices below Inventory.INVENTORY_SIZE are summed, the same player slots the test
        // menus expose.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) n += inv.getItem(i).is(item) ? inv.getItem(i).getCount() : 0;
        return n;
    }

    @Test
    void handsAreRefilledWhenUsedUp() {
        inv.setItem(0, stack(Items.STONE, 1));
        inv.setItem(20, stack(Items.STONE, 30));
        inv.setItem(Inventory.SLOT_OFFHAND, stack(Items.GOLDEN_APPLE, 1));
        inv.setItem(15, stack(Items.GOLDEN_APPLE, 4));
        // This tick lets the refill see what each hand holds, so emptying them afterwards counts
        // as using them up.
        tick();
        // Both hands used up.
        inv.setItem(0, ItemStack.EMPTY);
        inv.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        tick();
        // Main hand slot 0 gets the 30 stones from index 20 and the off hand the 4 apples from
        // index 15; both source slots end empty.
        assertEquals("30 minecraft:stone", inv.getItem(0).toString());
        assertEquals("4 minecraft:golden_apple", inv.getItem(Inventory.SLOT_OFFHAND).toString());
        assertTrue(inv.getItem(20).isEmpty());
        assertTrue(inv.getItem(15).isEmpty());
        // The swap hands the off hand's last stack to the empty main hand: it stays there.
        inv.setItem(0, ItemStack.EMPTY);
        tick();
        // Moving the off hand's stack into slot 0 and clearing the off hand within one tick must
        // not count as a used-up off hand: the apples stay in the main hand instead of being moved
        // back.
        inv.setItem(0, inv.getItem(Inventory.SLOT_OFFHAND));
        inv.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        tick();
        assertEquals("4 minecraft:golden_apple", inv.getItem(0).toString());
        assertTrue(inv.getItem(Inventory.SLOT_OFFHAND).isEmpty());
        // Off hand refill off: the off hand stays empty.
        Modules.invRefillOffhand.set(false);
        inv.setItem(Inventory.SLOT_OFFHAND, stack(Items.GOLDEN_APPLE, 1));
        inv.setItem(16, stack(Items.GOLDEN_APPLE, 4));
        // As before, the tick records the off hand holding an apple before it is emptied; with
        // invRefillOffhand off, the 4 apples in index 16 stay where they are.
        tick();
        inv.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        tick();
        assertTrue(inv.getItem(Inventory.SLOT_OFFHAND).isEmpty());
        assertEquals(4, inv.getItem(16).getCount());
    }

    @Test
    void pickingABlockPicksTheTool() {
        BlockPos stone = new BlockPos(0, 63, 1);
        BlockPos dirt = new BlockPos(0, 63, 2);
        // Real blocks at these positions give the hit results below a stone and a dirt block to
        // point at.
        mc.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        mc.level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        inv.setItem(0, stack(Items.DIAMOND_SWORD, 1));
        inv.setItem(3, stack(Items.DIAMOND_SHOVEL, 1));
        // The pickaxe lies outside the hotbar and the shovel inside it, one case for each way of
        // picking.
        inv.setItem(12, stack(Items.DIAMOND_PICKAXE, 1));
        try {
            // From the main inventory into the selected slot.
            mc.hitResult = new BlockHitResult(new Vec3(0.5, 64, 1.5), Direction.UP, stone, false);
            // For stone, the pickaxe from index 12 is swapped into selected slot 0 and the sword
            // takes its old place.
            assertTrue(MWClient.pickTool(mc));
            assertEquals(0, inv.getSelectedSlot());
            assertTrue(inv.getItem(0).is(Items.DIAMOND_PICKAXE));
            assertTrue(inv.getItem(12).is(Items.DIAMOND_SWORD));
            // From the hotbar by selecting it.
            mc.hitResult = new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, dirt, false);
            // The shovel is already in hotbar slot 3, so only the selection changes and no items
            // move.
            assertTrue(MWClient.pickTool(mc));
            assertEquals(3, inv.getSelectedSlot());
        } finally {
            // The hit result is cleared so later tests do not pick against these blocks.
            mc.hitResult = null;
        }
    }

    @Test
    void dragWithABundleOnTheCursorFillsItWhileItHasRoom() {
        AbstractContainerMenu menu = player.inventoryMenu;
        inv.setItem(9, stack(Items.DIAMOND_SWORD, 1));
        inv.setItem(10, stack(Items.DIAMOND_SHOVEL, 1));
        menu.setCarried(stack(Items.BUNDLE, 1));
        // The shovel's slot is kept for the second half, which repeats the same drag with the
        // module off.
        Slot shovel = MWClient.menuSlot(menu, inv, 10);
        // A sword weighs a whole bundle (so too where the accessor is not applied): the shovel stays out.
        assertFalse(MWClient.mouseClicked(menu, MWClient.menuSlot(menu, inv, 11), MouseButtonEvent.RIGHT, false, false, false));
        // Passing index 9 puts the sword in; after that the bundle has no room, so passing the
        // shovel returns false and leaves it in index 10.
        assertTrue(MWClient.mouseDragged(menu, MWClient.menuSlot(menu, inv, 9), MouseButtonEvent.RIGHT, false, false));
        assertFalse(MWClient.mouseDragged(menu, shovel, MouseButtonEvent.RIGHT, false, false));
        tick();
        assertEquals("[1 minecraft:diamond_sword]", menu.getCarried().get(DataComponents.BUNDLE_CONTENTS).toString());
        assertTrue(inv.getItem(9).isEmpty());
        // Module off: an empty bundle takes nothing either.
        Modules.inventoryTweaks.setEnabled(false);
        tick();
        // A fresh empty bundle goes on the cursor; with the module disabled the drag returns
        // false, so even a bundle with room takes nothing.
        menu.setCarried(stack(Items.BUNDLE, 1));
        assertFalse(MWClient.mouseDragged(menu, shovel, MouseButtonEvent.RIGHT, false, false));
        tick();
        assertTrue(inv.getItem(10).is(Items.DIAMOND_SHOVEL));
    }

    @Test
    void pickingABlockOnlyInABundleTakesItOut() {
        BlockPos pos = new BlockPos(0, 63, 3);
        mc.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // The arrows sit in selected slot 0, so taking the stone into the hand means moving them
        // elsewhere first.
        inv.setItem(0, stack(Items.ARROW, 5));
        ItemStack bundle = stack(Items.BUNDLE, 1);
        // Stone is last in the bundle, behind the diamonds and the emerald, so those stacks have
        // to come out before it.
        bundle.set(DataComponents.BUNDLE_CONTENTS,
                new BundleContents(List.of(stack(Items.DIAMOND, 2), stack(Items.EMERALD, 1), stack(Items.STONE, 10))));
        inv.setItem(20, bundle);
        mc.hitResult = new BlockHitResult(new Vec3(0.5, 64, 3.5), Direction.UP, pos, false);
        try {
            Modules.inventoryTweaks.setEnabled(false);
            tick();
            // With the module disabled pickFromBundle returns false and nothing moves.
            assertFalse(MWClient.pickFromBundle(mc));
            Modules.inventoryTweaks.setEnabled(true);
            tick();
            // The stacks in front wait outside and go back in order; the arrows leave the hand for a free slot.
            assertFalse(MWClient.pickTool(mc));
            assertTrue(MWClient.pickFromBundle(mc));
            // The 10 stones land in selected slot 0, the diamond and emerald stacks are back in
            // the bundle in their old order, the 5 arrows are still in the inventory and no
            // diamond or emerald is left loose.
            assertEquals("10 minecraft:stone", inv.getItem(0).toString());
            assertEquals("[2 minecraft:diamond, 1 minecraft:emerald]", bundle.get(DataComponents.BUNDLE_CONTENTS).toString());
            assertEquals(5, count(Items.ARROW));
            assertEquals(0, count(Items.DIAMOND) + count(Items.EMERALD));
            // Now in the inventory: the game's own pick takes it.
            assertFalse(MWClient.pickFromBundle(mc));
        } finally {
            mc.hitResult = null;
        }
    }

    @Test
    void wheelOverTheCreativeTabRowChangesTheTab() {
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen();
        mc.gui.setScreen(screen);
        List<CreativeModeTab> tabs = CreativeModeTabs.allTabs();
        screen.selectTab(tabs.get(1));
        // x lies 10 pixels right of the screen's left edge and row 10 pixels above its top, over
        // the tab row; row + 20 falls 10 pixels inside the panel.
        int x = screen.welrovel$leftPos() + 10;
        int row = screen.welrovel$topPos() - 10;
        // Towards you the next tab, away from you the one before; below the row the wheel is the game's.
        assertEquals(ScrollAction.SUCCESS, MWClient.scrollCreativeTabs(screen, x, row, -1));
        // From tab 1, -1 selects tab 2 and +1 goes back to tab 1.
        assertEquals(tabs.get(2), screen.getSelectedTab());
        assertEquals(ScrollAction.SUCCESS, MWClient.scrollCreativeTabs(screen, x, row, 1));
        assertEquals(tabs.get(1), screen.getSelectedTab());
        assertEquals(ScrollAction.PASS, MWClient.scrollCreativeTabs(screen, x, row + 20, -1));
        Modules.inventoryTweaks.setEnabled(false);
        tick();
        // With the module disabled the scroll passes and tab 1 stays selected.
        assertEquals(ScrollAction.PASS, MWClient.scrollCreativeTabs(screen, x, row, -1));
        assertEquals(tabs.get(1), screen.getSelectedTab());
    }

    @Test
    void dropModifierThrowsButDropProtectionStillHolds() throws Exception {
        // Drop protection for swords is on, so the sword below must never be thrown while the
        // stone may be.
        Modules.dropProtect.setEnabled(true);
        Modules.dropProtectSwords.set(true);
        // The game mode in place now is put back in the finally block, so later tests use it.
        MultiPlayerGameMode before = mc.gameMode;
        // The game mode with the mod's drop protection hook in front, as the applied mixin has it.
        Object hook = Class.forName("de.welrovel.client.mixin.MultiPlayerGameModeMixin").getConstructor().newInstance();
        Method check = hook.getClass().getDeclaredMethod("welrovel$dropProtectSlot", int.class, int.class, int.class,
                ContainerInput.class, Player.class, CallbackInfo.class);
        check.setAccessible(true);
        // Every container input sent through this game mode goes to the hook first with a
        // cancellable CallbackInfo and reaches the game only when the hook did not cancel it; a
        // reflection failure fails the test.
        mc.gameMode = new MultiPlayerGameMode(mc) {
            @Override
            public void handleContainerInput(int containerId, int slotNum, int buttonNum, ContainerInput input, Player p) {
                CallbackInfo ci = new CallbackInfo("handleContainerInput", true);
                try {
                    check.invoke(hook, containerId, slotNum, buttonNum, input, p, ci);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                if (!ci.isCancelled()) super.handleContainerInput(containerId, slotNum, buttonNum, input, p);
            }
        };
        try {
            inv.setItem(9, stack(Items.DIAMOND_SWORD, 1));
            inv.setItem(10, stack(Items.STONE, 10));
            Slot sword = MWClient.menuSlot(player.inventoryMenu, inv, 9);
            Slot stone = MWClient.menuSlot(player.inventoryMenu, inv, 10);
            // Twice in a row: an automated throw is never released by the second press.
            for (int i = 0; i < 2; i++) {
                // The last argument true is the drop modifier: mouseClicked takes the click, but
                // the hook cancels the throw, so index 9 keeps the sword on both rounds.
                assertTrue(MWClient.mouseClicked(player.inventoryMenu, sword, MouseButtonEvent.LEFT, false, false, true));
                tick();
                assertTrue(inv.getItem(9).is(Items.DIAMOND_SWORD));
            }
            // The stone is not protected, so the whole stack of 10 is thrown and index 10 ends
            // empty.
            assertTrue(MWClient.mouseClicked(player.inventoryMenu, stone, MouseButtonEvent.LEFT, false, false, true));
            tick();
            assertTrue(inv.getItem(10).isEmpty());
            // Without Alt the click is the game's.
            inv.setItem(10, stack(Items.STONE, 10));
            assertFalse(MWClient.mouseClicked(player.inventoryMenu, stone, MouseButtonEvent.LEFT, false, false, false));
        } finally {
            mc.gameMode = before;
        }
    }

    @Test
    void rightClickOnAResultCraftsOrTradesAtOnce() {
        SimpleContainer result = new SimpleContainer(2);
        // A bare menu with a crafting result slot and a trading result slot over a two-slot
        // container, followed by the player's slots from menu index 2.
        AbstractContainerMenu table = new AbstractContainerMenu(3) {
            {
                addSlot(new ResultSlot(result, 0, 124, 35));
                addSlot(new MerchantResultSlot(result, 1, 220, 37));
                for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inv, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
            }
        };
        player.containerMenu = table;
        result.setItem(0, stack(Items.STONE, 4));
        result.setItem(1, stack(Items.EMERALD, 2));
        // Both right clicks are taken; after the tick the 4 stones and 2 emeralds are all in the
        // player's slots and both result slots are empty.
        assertTrue(MWClient.mouseClicked(table, table.getSlot(0), MouseButtonEvent.RIGHT, false, false, false));
        assertTrue(MWClient.mouseClicked(table, table.getSlot(1), MouseButtonEvent.RIGHT, false, false, false));
        tick();
        assertTrue(result.getItem(0).isEmpty());
        assertTrue(result.getItem(1).isEmpty());
        assertEquals(4, count(Items.STONE));
        assertEquals(2, count(Items.EMERALD));
        // Quick craft off: the right click is the game's.
        Modules.invQuickCraft.set(false);
        tick();
        result.setItem(0, stack(Items.STONE, 4));
        assertFalse(MWClient.mouseClicked(table, table.getSlot(0), MouseButtonEvent.RIGHT, false, false, false));
        player.containerMenu = player.inventoryMenu;
    }
}
