// Stand-in for the host game's class net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members the mod and its mixins name, written from them.
// It implements the mod's invoker interface itself, as the applied mixin does, so the tests, which load classes plainly, can call it too.
package net.minecraft.client.multiplayer;

import de.welrovel.client.mixin.MultiPlayerGameModeAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MultiPlayerGameMode implements MultiPlayerGameModeAccessor {
    private final Minecraft minecraft;
    private boolean spectator;
    private int carriedSyncs;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isSpectator() {
        return spectator;
    }

    /** Host side: switches spectator mode. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** Sends the selected hotbar slot to the server; here only counted. */
    private void ensureHasSentCarriedItem() {
        // Every call is counted here, even when the selected slot has not changed, whereas the
        // game sends the slot only when it differs from the one it last sent.
        carriedSyncs++;
    }

    @Override
    public void welrovel$sendCarriedItem() {
        ensureHasSentCarriedItem();
    }

    /** Host side: how often the selected slot was sent. */
    public int carriedSyncs() {
        return carriedSyncs;
    }

    /** Drops one item of the selected stack, or all of it; the server puts it into the world in front of the player. */
    public void dropItem(LocalPlayer player, boolean all) {
        Inventory inventory = player.getInventory();
        ItemStack dropped = inventory.removeItem(inventory.getSelectedSlot(), all ? Integer.MAX_VALUE : 1);
        if (dropped.isEmpty()) return;
        ItemEntity item = new ItemEntity(EntityTypes.ITEM, player.level());
        item.setItem(dropped);
        item.setPos(player.getEyePosition().add(player.getLookAngle()));
        player.level().addEntity(item);
    }

    /** Applies the click to the player's open menu (the server would then confirm it). */
    public void handleContainerInput(int containerId, int slotNum, int buttonNum, ContainerInput input, Player player) {
        if (player.containerMenu.containerId == containerId)
            player.containerMenu.clicked(slotNum, buttonNum, input, player);
    }

    /** The server deals the hit (a bare hand's damage, here for any item) to a living target, which shows it is hurt. */
    public void attack(Player player, Entity entity) {
        ensureHasSentCarriedItem();
        if (entity instanceof LivingEntity living && living.isAlive()) living.hurtClient(1.0F);
    }

    public void piercingAttack(SwingAnimation swingAnimation, PiercingWeapon piercingWeapon) {
        ensureHasSentCarriedItem();
    }

    /** A hit on a block: the stand-in's blocks have no hardness, so it breaks at once, with its break particles. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.getBlock() == Blocks.AIR) return false;
        minecraft.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        minecraft.level.addDestroyBlockEffect(pos, state);
        return true;
    }
}
