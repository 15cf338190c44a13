package de.welrovel.client.crime.feature;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Warns when a tool, weapon or armour piece is about to break.
 *
 * Watches the equipped items (main hand, off hand, armour). When an item drops
 * below the configured durability it raises a toast; the warning re-arms once
 * the item is repaired above the threshold or replaced.
 */
public final class DurabilityWarning {

    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** Slots already warned and not yet repaired/replaced. */
    private static final Map<Integer, ItemStack> WARNED = new HashMap<>();
    private static int tick;

    private DurabilityWarning() {
    }

    public static void tick(Minecraft mc) {
        // Counted only while a player exists, so the scan below runs on every tenth call made
        // in-game.
        if (mc.player == null || ++tick % 10 != 0) {
            return;
        }
        // The setting is a percentage, e.g. 25 becomes 0.25, the same scale as left().
        float limit = Modules.durabilityPercent.get() / 100f;

        Inventory inv = mc.player.getInventory();
        // Re-arms a slot whose item is gone, was swapped for another item or is back above the
        // limit. This runs before the checks, so a replacement can warn in the same pass.
        WARNED.entrySet().removeIf(e -> {
            ItemStack now = inv.getItem(e.getKey());
            return !damageable(now) || !ItemStack.isSameItem(e.getValue(), now) || left(now) > limit;
        });

        check(mc, inv.getSelectedSlot(), limit);
        // Off-hand is inventory slot 40. Armour slots are derived from base index 36.
        check(mc, Inventory.SLOT_OFFHAND, limit); // off hand
        for (EquipmentSlot slot : ARMOR) {
            check(mc, slot.getIndex(Inventory.INVENTORY_SIZE), limit);
        }
    }

    private static void check(Minecraft mc, int slot, float limit) {
        ItemStack stack = mc.player.getInventory().getItem(slot);
        if (!damageable(stack) || left(stack) > limit || WARNED.containsKey(slot)) {
            return;
        }
        // Stores a copy, so the re-arm test compares against the item as it was when warned.
        WARNED.put(slot, stack.copy());
        // Never shows 0 %, e.g. 0.004 left rounds to 0 and is shown as 1.
        int percent = Math.max(1, Math.round(left(stack) * 100));
        Notify.show(Lang.tr("Haltbarkeit niedrig"), percent + " %  \u00b7  " + stack.getHoverName().getString(),
                stack.copy(), 0xFFFF8A3D);
        if (Modules.durabilitySound.get()) {
            mc.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.7f, 0.6f);
        }
    }

    private static boolean damageable(ItemStack stack) {
        // A positive max damage also keeps left() from dividing by zero.
        return stack.isDamageableItem() && stack.getMaxDamage() > 0;
    }

    /** Fraction of durability remaining (1.0 = full). */
    private static float left(ItemStack stack) {
        return 1f - (float) stack.getDamageValue() / stack.getMaxDamage();
    }
}
