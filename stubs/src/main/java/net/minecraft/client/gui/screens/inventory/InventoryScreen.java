// Stand-in for the host game's class net.minecraft.client.gui.screens.inventory.InventoryScreen: host side only.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/** The player's own inventory, opened by the inventory key: a container screen of the player's menu. */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.literal("Inventory"));
    }
}
