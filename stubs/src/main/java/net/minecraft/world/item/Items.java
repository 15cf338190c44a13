// Stand-in for the host game's class net.minecraft.world.item.Items: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.equipment.Equippable;

/** The items the mod names, registered as "minecraft:&lt;name&gt;". */
public final class Items {
    public static final Item AIR = plain("air", 64);
    public static final Item ARROW = plain("arrow", 64);
    public static final Item BARRIER = plain("barrier", 64);
    public static final Item BELL = plain("bell", 64);
    public static final Item BOW = damageable("bow", 384);
    public static final Item BUNDLE = bundle();
    public static final Item CLOCK = plain("clock", 64);
    public static final Item COMPASS = plain("compass", 64);
    public static final Item CROSSBOW = damageable("crossbow", 465);
    public static final Item DIAMOND = plain("diamond", 64);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", 363, EquipmentSlot.HEAD, "diamond");
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", 528, EquipmentSlot.CHEST, "diamond");
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", 495, EquipmentSlot.LEGS, "diamond");
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", 429, EquipmentSlot.FEET, "diamond");
    public static final Item DIAMOND_AXE = damageable("diamond_axe", 1561);
    public static final Item DIAMOND_PICKAXE = damageable("diamond_pickaxe", 1561);
    public static final Item DIAMOND_SHOVEL = damageable("diamond_shovel", 1561);
    public static final Item DIAMOND_SWORD = damageable("diamond_sword", 1561);
    public static final Item ELYTRA = elytra();
    public static final Item EMERALD = plain("emerald", 64);
    public static final Item ENCHANTED_BOOK = plain("enchanted_book", 1);
    public static final Item ENDER_PEARL = plain("ender_pearl", 16);
    public static final Item FILLED_MAP = plain("filled_map", 64);
    public static final Item GOLDEN_APPLE = plain("golden_apple", 64);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", 77, EquipmentSlot.HEAD, "gold");
    public static final Item IRON_SPEAR = spear("iron_spear", 250);
    public static final Item HEART_OF_THE_SEA = plain("heart_of_the_sea", 64);
    public static final Item LAVA_BUCKET = plain("lava_bucket", 1);
    public static final Item MACE = damageable("mace", 500);
    public static final Item NAME_TAG = plain("name_tag", 64);
    public static final Item NETHER_STAR = plain("nether_star", 64);
    public static final Item OAK_LOG = plain("oak_log", 64);
    public static final Item OAK_PLANKS = plain("oak_planks", 64);
    public static final Item PAINTING = plain("painting", 64);
    public static final Item PLAYER_HEAD = plain("player_head", 64);
    public static final Item RECOVERY_COMPASS = plain("recovery_compass", 64);
    public static final Item SHIELD = damageable("shield", 336);
    public static final Item STONE = plain("stone", 64);
    public static final Item TOTEM_OF_UNDYING = plain("totem_of_undying", 1);
    public static final Item TRIDENT = damageable("trident", 250);
    public static final Item WRITABLE_BOOK = plain("writable_book", 1);

    private Items() {
    }

    /** Called by the registry's class initialiser so that every constant above is registered. */
    public static void bootstrap() {
        // Items named only by the mod's bundled data (the emote icons in emotes/index.json).
        plain("feather", 64);
        plain("note_block", 64);
        // The items of the blocks the start sets (Blocks), so a block has its item (pick block); oak_log is above.
        plain("dirt", 64);
    }

    /**
     * Only the items this class names, plus the few in bootstrap, are registered in this stub.
     * Minecraft registers every item, so a lookup of any other id finds nothing registered here.
     */
    private static Item register(String name, DataComponentMap components) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = new Item(id, components);
        item.bind(BuiltInRegistries.ITEM.register(id, item));
        return item;
    }

    private static Item plain(String name, int maxStack) {
        DataComponentMap c = new DataComponentMap();
        c.set(DataComponents.MAX_STACK_SIZE, maxStack);
        return register(name, c);
    }

    /**
     * Only stack size, max damage and damage are set here. In Minecraft, tools, weapons and armour
     * also carry components such as attribute modifiers and repair and enchanting data, which
     * calls on these stacks will not find in this stub.
     */
    private static DataComponentMap tool(int durability) {
        DataComponentMap c = new DataComponentMap();
        c.set(DataComponents.MAX_STACK_SIZE, 1);
        c.set(DataComponents.MAX_DAMAGE, durability);
        c.set(DataComponents.DAMAGE, 0);
        return c;
    }

    private static Item damageable(String name, int durability) {
        return register(name, tool(durability));
    }

    /** A spear: its attack pierces along its reach. */
    private static Item spear(String name, int durability) {
        DataComponentMap c = tool(durability);
        c.set(DataComponents.PIERCING_WEAPON, new PiercingWeapon(true, false));
        c.set(DataComponents.SWING_ANIMATION, new SwingAnimation(10));
        return register(name, c);
    }

    private static Item armor(String name, int durability, EquipmentSlot slot, String asset) {
        DataComponentMap c = tool(durability);
        c.set(DataComponents.EQUIPPABLE, new Equippable(slot, Optional.of(Identifier.withDefaultNamespace(asset))));
        return register(name, c);
    }

    private static Item bundle() {
        DataComponentMap c = new DataComponentMap();
        c.set(DataComponents.MAX_STACK_SIZE, 1);
        c.set(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        return register("bundle", c);
    }

    private static Item elytra() {
        DataComponentMap c = tool(432);
        c.set(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.CHEST, Optional.of(Identifier.withDefaultNamespace("elytra"))));
        c.set(DataComponents.GLIDER, Unit.INSTANCE);
        return register("elytra", c);
    }
}
