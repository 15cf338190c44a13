package de.welrovel.client.crime.feature;

import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.MultiPlayerGameModeAccessor;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The Spear/Mace Swap Helper: a dev tool that swaps to the right weapon for the moment and swaps
 * back after the tick's input has been handled. Runs only for developers; for other ranks everything
 * here is a no-op.
 */
public final class SwapHelper {

    // Under the client gametest the helper runs regardless of rank.
    private static final boolean GAMETEST = System.getProperty("fabric.client.gametest") != null;

    /** Slot to restore after this tick's input; -1 when nothing was swapped. */
    private static int back = -1;

    private SwapHelper() {
    }

    public static boolean dev() {
        return GAMETEST || "dev".equals(Store.rank());
    }

    /** Called before input is processed: decides this tick's swap. */
    public static void before(Minecraft mc) {
        // Reset every tick so a slot from an earlier tick is never restored.
        back = -1;
        if (Modules.swapHelper == null || !Modules.swapHelper.enabled() || !dev()) {
            return;
        }
        LocalPlayer p = mc.player;
        if (p == null || mc.gameMode == null || mc.gameMode.isSpectator()
                || p.isHandsBusy() || mc.missTime > 0) {
            return; // no attack can happen in this state
        }

        int slot = -1;
        // Lunge is only for sprinting at nothing; aiming at an entity leaves it to the mace.
        if (Modules.swapLunge.get() && p.isSprinting() && !(mc.hitResult instanceof EntityHitResult)) {
            slot = find(p, s -> s.is(ItemTags.SPEARS) && hasLunge(s));
        }
        // The lunge spear takes precedence, so the mace is only checked when no spear was chosen.
        if (slot < 0 && Modules.swapMace.get() && mc.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof LivingEntity) {
            // With the falling option, the mace is chosen only when a smash attack is possible.
            if (!Modules.swapMaceFalling.get() || MaceItem.canSmashAttack(p)) {
                slot = find(p, s -> s.is(Items.MACE));
            }
        }

        Inventory inv = p.getInventory();
        // If the slot is already selected, back stays -1 and after() does nothing.
        if (slot >= 0 && slot != inv.getSelectedSlot()) {
            back = inv.getSelectedSlot();
            inv.setSelectedSlot(slot);
        }
    }

    /** Called after input is processed: restores the slot that was swapped away from. */
    public static void after(Minecraft mc) {
        if (back < 0) {
            return;
        }
        int slot = back;
        // Cleared before restoring, so the slot is restored at most once.
        back = -1;
        // Without a player or game mode the swap is dropped, not restored later.
        if (mc.player != null && mc.gameMode != null) {
            mc.player.getInventory().setSelectedSlot(slot);
            // Tell the server about the restored slot.
            ((MultiPlayerGameModeAccessor) mc.gameMode).welrovel$sendCarriedItem();
        }
    }

    /** Whether the stack carries the Lunge enchantment. */
    private static boolean hasLunge(ItemStack stack) {
        return stack.getEnchantments().keySet().stream().anyMatch(e -> e.is(Enchantments.LUNGE));
    }

    /** Hotbar only, never the off hand; the selected slot wins if it already matches. */
    private static int find(LocalPlayer p, Predicate<ItemStack> wanted) {
        Inventory inv = p.getInventory();
        if (wanted.test(inv.getItem(inv.getSelectedSlot()))) {
            return inv.getSelectedSlot(); // already in hand: nothing to swap
        }
        // Searches the selectable hotbar slots.
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            if (wanted.test(inv.getItem(i))) {
                return i;
            }
        }
        return -1;
    }
}
