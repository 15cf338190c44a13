/*
 * Each draw reads the player's non-empty stacks in SLOTS order, or, in preview with nothing worn
 * and Icons.ready() true, diamond sample gear. It then sizes the panel from the widest label or
 * bar and draws per row the item icon, a label and, for damageable items, a durability bar. Bar
 * fills ease toward the real durability through the per-slot values in shown, stepped by the frame
 * time kept in lastNanos. With no items the panel collapses to 0 by 0 and nothing is drawn.
 */
package de.welrovel.client.crime.module.hud;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Worn armor and held items, with a durability bar each for damageable
 * items, colored by the durability left.
 */
public class ArmorHud extends HudModule {
    /** Slots shown, top to bottom. */
    private static final EquipmentSlot[] SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
        EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };
    // Height of one item row.
    private static final int ROW = 17;
    /**
     * Minimum text column width for damageable items, so a short number like "5" still gets a 26
     * px bar.
     */
    private static final int BAR_MIN = 26;

    private record Entry(EquipmentSlot slot, ItemStack stack) {}

    private final List<Entry> items = new ArrayList<>();
    /** Bars blend to the real value instead of jumping. */
    private final Map<EquipmentSlot, Float> shown = new EnumMap<>(EquipmentSlot.class);
    /**
     * Zero until the first draw, which tells draw to use a default frame time.
     */
    private long lastNanos;

    public ArmorHud() {
        super("armor", "Rüstung", "Rüstung und Haltbarkeit", true, 1f, 1f, -2, -2);
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        long now = System.nanoTime();
        // The first frame assumes about 60 fps, and a long gap (a 250 ms pause) is capped at 0.1 s
        // so the blend advances by at most that much.
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;

        items.clear();
        if (mc.player != null) {
            for (EquipmentSlot slot : SLOTS) {
                ItemStack stack = mc.player.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    items.add(new Entry(slot, stack));
                }
            }
        }

        // Sample gear is only added when the player really has nothing in these slots.
        if (items.isEmpty() && preview && Icons.ready()) {
            items.add(new Entry(EquipmentSlot.HEAD, damaged(new ItemStack(Items.DIAMOND_HELMET), 0.10f)));
            items.add(new Entry(EquipmentSlot.CHEST, damaged(new ItemStack(Items.DIAMOND_CHESTPLATE), 0.30f)));
            items.add(new Entry(EquipmentSlot.LEGS, damaged(new ItemStack(Items.DIAMOND_LEGGINGS), 0.60f)));
            items.add(new Entry(EquipmentSlot.FEET, damaged(new ItemStack(Items.DIAMOND_BOOTS), 0.85f)));
            items.add(new Entry(EquipmentSlot.MAINHAND, damaged(new ItemStack(Items.DIAMOND_SWORD), 0.20f)));
        }

        if (items.isEmpty()) {
            width = 0;
            height = 0;
            return;
        }

        int textW = 0;
        for (Entry e : items) {
            textW = Math.max(textW, Math.max(mc.font.width(label(e.stack())),
                e.stack().isDamageableItem() ? BAR_MIN : 0));
        }
        // 23 px icon column plus the text column plus 4 px right padding, e.g. textW 26 gives 53;
        // if every label is empty and nothing has a bar, only the 22 px icon box remains.
        width = textW == 0 ? 22 : 23 + textW + 4;
        // Three items give 3 * 17 + 3 = 54.
        height = items.size() * ROW + 3;
        Theme.hudBox(g, 0, 0, width, height);

        int y = 2;
        final int tx = 23; // icon column, then the text column
        for (Entry e : items) {
            ItemStack s = e.stack();
            g.item(s, 3, y);
            boolean bar = s.isDamageableItem();
            // Without a bar the label sits 2 px lower, roughly centered in the row.
            Theme.hudText(g, mc.font, label(s), tx, y + (bar ? 2 : 4), color(s));
            if (bar) {
                float left = left(s);
                // A slot's first value is the real durability; entries are never removed, so a new
                // item in that slot blends from the previous item's last value.
                float value = Theme.approach(shown.getOrDefault(e.slot(), left), left, 6.0f, dt);
                shown.put(e.slot(), value);
                g.fill(tx, y + 12, tx + textW, y + 14, 0x40ffffff);
                // At least 1 px of fill, even when the value reaches 0; e.g. textW 26 at 0.5 fills
                // 13 px.
                g.fill(tx, y + 12, tx + Math.max(1, Math.round(textW * value)), y + 14, color(s));
            }
            y += ROW;
        }
    }

    /** Preview items get some wear so the bars show. */
    private static ItemStack damaged(ItemStack stack, float used) {
        // Damage is truncated, e.g. 0.30 of a max of 363 gives 108.
        stack.setDamageValue((int) (stack.getMaxDamage() * used));
        return stack;
    }

    private static String label(ItemStack s) {
        if (s.isDamageableItem()) {
            return String.valueOf(s.getMaxDamage() - s.getDamageValue());
        }
        return s.getCount() > 1 ? String.valueOf(s.getCount()) : "";
    }

    /** Share of durability left, 1 = untouched, 0 = broken. */
    private static float left(ItemStack s) {
        // Only called for damageable items, so the max damage is nonzero in these callers; e.g.
        // 108 of 363 used leaves about 0.70.
        return 1f - s.getDamageValue() / (float) s.getMaxDamage();
    }

    private static int color(ItemStack s) {
        if (!s.isDamageableItem()) {
            return Theme.TEXT;
        }
        float left = left(s);
        // Each half rescales left to a 0..1 blend factor, e.g. 0.75 gives 0.5 in the upper blend
        // and 0.25 gives 0.5 in the lower.
        return left > 0.5f ? Theme.mix(-10166, -10755203, (left - 0.5f) * 2f)
            : Theme.mix(-46518, -10166, left * 2f);
    }
}
