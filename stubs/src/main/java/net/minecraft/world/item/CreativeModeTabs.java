// Stand-in for the host game's class net.minecraft.world.item.CreativeModeTabs: only the members the mod calls, written from its callers.
package net.minecraft.world.item;

import java.util.List;

/** The creative tabs over the items this stand-in registers, grouped by use. */
public final class CreativeModeTabs {
    /**
     * The game also has tabs such as search, hotbar and survival inventory; only these five exist
     * here.
     */
    private static final List<CreativeModeTab> TABS = List.of(
            new CreativeModeTab("building_blocks", Items.STONE),
            new CreativeModeTab("tools_and_utilities", Items.DIAMOND_SHOVEL, Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE,
                    Items.LAVA_BUCKET, Items.CLOCK,
                    Items.RECOVERY_COMPASS, Items.NAME_TAG, Items.WRITABLE_BOOK),
            new CreativeModeTab("combat", Items.DIAMOND_SWORD, Items.DIAMOND_AXE, Items.MACE, Items.TRIDENT,
                    Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS,
                    Items.GOLDEN_HELMET, Items.SHIELD, Items.TOTEM_OF_UNDYING, Items.BOW, Items.CROSSBOW, Items.ARROW),
            new CreativeModeTab("food_and_drinks", Items.GOLDEN_APPLE),
            new CreativeModeTab("ingredients", Items.DIAMOND, Items.EMERALD, Items.NETHER_STAR, Items.HEART_OF_THE_SEA,
                    Items.ENCHANTED_BOOK));

    private CreativeModeTabs() {
    }

    public static List<CreativeModeTab> allTabs() {
        return TABS;
    }
}
