// Stand-in for the host game's class net.minecraft.world.entity.player.Player: only the members the mod calls, written from its callers.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative;
    private boolean spectator;
    /** Host side: system messages that reached this player, oldest first. */
    public final List<Component> systemMessages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        if (gameProfile != null && gameProfile.id() != null)
            this.uuid = gameProfile.id();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile == null ? "Player" : gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile == null ? "Player" : gameProfile.name();
    }

    public boolean isCreative() {
        return creative;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    /** Host side: the game mode. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    /** Kept, and printed to standard output as {@code [chat] <text>}, the start's chat. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay)
            sendOverlayMessage(message);
        else
            sendSystemMessage(message);
    }

    /** Host side: the line last shown above the hotbar, and the game time it came. */
    public Component overlayMessage;
    public long overlayMessageTime;

    public void sendOverlayMessage(Component message) {
        overlayMessage = message;
        overlayMessageTime = level().getGameTime();
    }

    /** Hands and armour live in the inventory: selected slot, 40 for the off hand, 36.. for armour. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            case FEET, LEGS, CHEST, HEAD -> inventory.getItem(slot.getIndex(Inventory.INVENTORY_SIZE));
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.getSelectedSlot(), stack);
            case OFFHAND -> inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.setItem(slot.getIndex(Inventory.INVENTORY_SIZE), stack);
            default -> {
            }
        }
    }
}
