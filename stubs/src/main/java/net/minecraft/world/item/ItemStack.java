// Stand-in for the host game's class net.minecraft.world.item.ItemStack: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** An item, a count, and the components set on this stack over the item's defaults. */
public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final DataComponentMap patch = new DataComponentMap();
    private final java.util.Set<DataComponentType<?>> removed = new java.util.HashSet<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY)
            this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty() || removed.contains(type))
            return null;
        if (patch.has(type))
            return (T) patch.get(type);
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY)
            return null;
        T old = get(type);
        if (value == null) {
            patch.remove(type);
            removed.add(type);
        } else {
            patch.set(type, value);
            removed.remove(type);
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) {
            patch.remove(type);
            removed.add(type);
        }
        return old;
    }

    public DataComponentMap getComponents() {
        DataComponentMap all = new DataComponentMap(isEmpty() ? new DataComponentMap() : item.components());
        copyPatchInto(all);
        return all;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void copyPatchInto(DataComponentMap into) {
        for (DataComponentType<?> t : patch.keySet())
            into.set((DataComponentType) t, patch.get(t));
        for (DataComponentType<?> t : removed)
            into.remove(t);
    }

    public ItemStack copy() {
        if (isEmpty())
            return EMPTY;
        ItemStack out = new ItemStack(item, count);
        copyPatchInto(out.patch);
        out.removed.addAll(removed);
        return out;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack out = copy();
        out.setCount(n);
        return out;
    }

    public Component getCustomName() {
        return get(DataComponents.CUSTOM_NAME);
    }

    public Component getHoverName() {
        Component custom = getCustomName();
        if (custom != null)
            return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName();
    }

    public int getMaxStackSize() {
        Integer max = get(DataComponents.MAX_STACK_SIZE);
        return max == null ? 1 : max;
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // The game also treats a stack with UNBREAKABLE as not damageable; this check leaves that
        // out.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        Integer v = get(DataComponents.MAX_DAMAGE);
        return v == null ? 0 : v;
    }

    public int getDamageValue() {
        Integer v = get(DataComponents.DAMAGE);
        return v == null ? 0 : Math.max(0, Math.min(v, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /** How fast this stack mines the block: 8 for a tool the block is mined with, else 1. */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        // The game takes the speed from the stack's TOOL component rules instead.
        TagKey<Item> tool = state.getBlock().minedWith();
        return tool != null && is(tool) ? 8f : 1f;
    }

    public ItemEnchantments getEnchantments() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e == null ? ItemEnchantments.EMPTY : e;
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.getComponents().equals(b.getComponents()));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(item) * 31 + count;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
