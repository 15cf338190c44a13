// Stand-in for the host game's class net.minecraft.world.item.Item: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final DataComponentMap components;
    private Holder.Reference<Item> holder;

    public Item(Identifier id, DataComponentMap components) {
        this.id = id;
        this.components = components;
        components.set(DataComponents.ITEM_MODEL, id);
        if (!components.has(DataComponents.MAX_STACK_SIZE))
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        // The game's default item name is a translatable component built from the description id,
        // not this literal text.
        if (!components.has(DataComponents.ITEM_NAME))
            components.set(DataComponents.ITEM_NAME, Component.literal(readable(id.getPath())));
    }

    /** "diamond_sword" becomes "Diamond Sword". */
    private static String readable(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("_")) {
            if (part.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    void bind(Holder.Reference<Item> holder) {
        this.holder = holder;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    public DataComponentMap components() {
        return components;
    }

    public String getDescriptionId() {
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() {
        return components.get(DataComponents.ITEM_NAME);
    }

    public int getDefaultMaxStackSize() {
        Integer max = components.get(DataComponents.MAX_STACK_SIZE);
        return max == null ? 64 : max;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
