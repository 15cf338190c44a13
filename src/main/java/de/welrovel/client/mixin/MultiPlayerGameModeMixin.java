package de.welrovel.client.mixin;

import de.welrovel.client.crime.feature.CombatTracker;
import de.welrovel.client.crime.feature.DropProtection;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.PiercingWeapon;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** drop protection on the drop entry points, and the attack feed for the combat tracker. */
@Mixin(MultiPlayerGameMode.class)
public class MultiPlayerGameModeMixin {

    @Shadow @Final private Minecraft minecraft;

    /** dropping the held item (drop key). */
    @Inject(method = "dropItem",
            at = @At("HEAD"), cancellable = true)
    private void welrovel$dropProtect(LocalPlayer player, boolean all, CallbackInfo ci) {
        // Only the main hand stack is checked; cancelling at HEAD means nothing is dropped or
        // sent.
        if (DropProtection.blocks(player.getMainHandItem())) {
            ci.cancel();
        }
    }

    /** throw interactions inside a container: throwing from a slot, and throwing the
     * carried stack by clicking outside the window. */
    @Inject(method = "handleContainerInput",
            at = @At("HEAD"), cancellable = true)
    private void welrovel$dropProtectSlot(int containerId, int slotNum, int buttonNum,
            ContainerInput inputType, Player player, CallbackInfo ci) {
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack toDrop = ItemStack.EMPTY;
        // The bounds check keeps an out of range slot from throwing; -999 is the
        // outside-the-window slot, handled in the next branch.
        if (inputType == ContainerInput.THROW && slotNum >= 0 && slotNum < menu.slots.size()) {
            // throw from the slot under the cursor
            toDrop = menu.slots.get(slotNum).getItem();
        } else if ((inputType == ContainerInput.PICKUP || inputType == ContainerInput.THROW)
                && slotNum == -999) {
            // throw the carried stack
            toDrop = menu.getCarried();
        }
        // Any other input leaves toDrop as EMPTY, which is still passed to blocks.
        if (DropProtection.blocks(toDrop)) {
            ci.cancel();
        }
    }

    /** report the local player's attacks to the combat tracker. */
    @Inject(method = "attack", at = @At("HEAD"))
    private void welrovel$attack(Player player, Entity entity, CallbackInfo ci) {
        // Only attacks by the local player are reported.
        if (player == minecraft.player) {
            CombatTracker.onAttack(minecraft, entity);
        }
    }

    /** same feed for the piercing attack: pick along the held weapon's attack range
     * with the piercing filter and report the nearest hit. */
    @Inject(method = "piercingAttack", at = @At("HEAD"))
    private void welrovel$stab(SwingAnimation swingAnimation,
            PiercingWeapon piercingWeapon, CallbackInfo ci) {
        // Runs at HEAD before the vanilla piercing attack and only reads, it never cancels.
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // Only the right side of the result, the entity hits, is used; the hit nearest the eye by
        // squared distance is reported with its hit point. No hits reports nothing.
        ProjectileUtil.getHitEntitiesAlong(player,
                player.getAttackRangeWith(player.getMainHandItem()),
                e -> PiercingWeapon.canHitEntity(player, e),
                ClipContext.Block.COLLIDER)
                .ifRight(hits -> hits.stream()
                        .min(Comparator.comparingDouble(hit -> hit.getLocation().distanceToSqr(eye)))
                        .ifPresent(hit -> CombatTracker.onAttack(minecraft, hit.getEntity(), hit.getLocation())));
    }
}
