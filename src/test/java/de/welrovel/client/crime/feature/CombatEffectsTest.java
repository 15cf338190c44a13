/*
 * Feeds CombatTracker, the hit-colour overlay and SwapHelper the way the attack hook and game
 * ticks do, then checks what they produce. Each test saves the module settings and world state it
 * touches and restores them in finally. The first builds a combo from hits that really hurt,
 * measures reach and the hit marker's fade, and expects the chosen kill effect exactly once. The
 * second checks the repainted overlay pixels and their restore, and the third checks that the mace
 * swap runs only for an account with the dev rank.
 */
package de.welrovel.client.crime.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.TestGame;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.mixin.OverlayTextureAccessor;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Hits, kills and the looks of hits, fed the way MultiPlayerGameModeMixin and the tick feed them. */
class CombatEffectsTest {

    @Test
    void hitsBuildAComboAndAKillPlaysTheChosenEffect() {
        Minecraft mc = TestGame.inWorld();
        // A remote player two blocks along x, added to the level so the ticks see it.
        RemotePlayer victim = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Victim"));
        victim.setPos(2, 64, 0);
        mc.level.addEntity(victim);
        boolean was = Modules.killEffects.enabled();
        int style = Modules.killEffectsStyle.index();
        try {
            Modules.killEffects.setEnabled(true);
            Modules.killEffectsStyle.set(2);  // hearts
            // Reach is measured from the player's eye to this hit point, 2,65,0.
            mc.hitResult = new EntityHitResult(victim, new Vec3(2, 65, 0));
            CombatTracker.onAttack(mc, victim);
            // The sequence is onAttack, then hurtClient, then a tick; the second onAttack below,
            // with no damage after it, leaves the combo at 1.
            victim.hurtClient(2);
            TestGame.run("tick");
            assertEquals(1, CombatTracker.combo());
            assertEquals(mc.player.getEyePosition().distanceTo(new Vec3(2, 65, 0)), CombatTracker.reach(), 1e-4);
            assertEquals(1f, CombatTracker.hitMarker(0f), 1e-6);

            CombatTracker.onAttack(mc, victim);
            TestGame.run("tick 3");
            assertEquals(1, CombatTracker.combo(), "a swing that does not hurt is no hit");
            // The marker is 1 right after the hit and 0.5 three ticks later: 1 - 3/6 for a fade
            // over six ticks.
            assertEquals(0.5f, CombatTracker.hitMarker(0f), 1e-6, "the marker fades over six ticks");

            // Clearing the effects makes the heart count below see only this kill; hurtTime is
            // reset before the next hurt.
            mc.level.effects.clear();
            victim.hurtTime = 0;
            CombatTracker.onAttack(mc, victim);
            // Damage of 100 is the kill; style index 2 gives 16 heart effects, and the next tick
            // adds none.
            victim.hurtClient(100);
            TestGame.run("tick");
            assertEquals(2, CombatTracker.combo());
            assertEquals(16, mc.level.effects.stream().filter(e -> e.what().contains("heart")).count(),
                    "a ring of hearts above the victim");
            TestGame.run("tick");
            assertEquals(16, mc.level.effects.stream().filter(e -> e.what().contains("heart")).count(), "only once");

            // Damage to the local player ends the combo at the next tick.
            mc.player.hurtClient(1);
            TestGame.run("tick");
            assertEquals(0, CombatTracker.combo(), "taking a hit ends the combo");
        } finally {
            Modules.killEffects.setEnabled(was);
            Modules.killEffectsStyle.set(style);
            mc.hitResult = null;
            mc.level.removeEntity(victim.getId());
            mc.player.setHealth(20);
            mc.player.hurtTime = 0;
        }
    }

    @Test
    void hitColourRepaintsTheHurtRowsAndPutsVanillaBack() {
        Minecraft mc = TestGame.inWorld();
        // The overlay's image is reached through the accessor so pixels can be compared directly.
        NativeImage overlay = ((OverlayTextureAccessor) mc.gameRenderer.overlayTexture()).welrovel$texture().getPixels();
        boolean was = Modules.hitColor.enabled();
        try {
            Modules.hitColor.setEnabled(true);
            TestGame.run("tick");
            // The expected pixel is the theme colour for the chosen index, with its alpha byte
            // replaced by 0xB2.
            int themed = Theme.color(Modules.hitColorChoice.index(), 0f) & 0xFFFFFF | 0xB2000000;
            assertEquals(themed, overlay.getPixel(15, 7));
            assertNotEquals(themed, overlay.getPixel(0, 8), "the white rows stay");
            Modules.hitColor.setEnabled(false);
            TestGame.run("tick");
            // With the module off, pixel 0,0 holds 0xB2FF0000 again.
            assertEquals(0xB2FF0000, overlay.getPixel(0, 0));
        } finally {
            Modules.hitColor.setEnabled(was);
            TestGame.run("tick");
        }
    }

    @Test
    void swapHelperStaysBehindItsDevRank() {
        Minecraft mc = TestGame.inWorld();
        Inventory inv = mc.player.getInventory();
        RemotePlayer target = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Target"));
        // The module states, the Store account and prices, the selected slot and slot 4's item are
        // kept here and put back in finally.
        boolean was = Modules.swapHelper.enabled(), falling = Modules.swapMaceFalling.get();
        JsonObject account = Store.account();
        Map<String, Integer> prices = Store.prices();
        int sel = inv.getSelectedSlot();
        ItemStack four = inv.getItem(4);
        try {
            Modules.swapHelper.setEnabled(true);
            Modules.swapMaceFalling.set(false);
            inv.setSelectedSlot(0);
            inv.setItem(4, new ItemStack(Items.MACE));
            mc.hitResult = new EntityHitResult(target);
            // Slot 4 holds a mace and the hit result is a player, yet without a dev rank the
            // selection stays at slot 0.
            SwapHelper.before(mc);
            assertEquals(0, inv.getSelectedSlot(), "no rank, no swap");
            assertFalse(SwapHelper.dev());

            JsonObject dev = new JsonObject();
            dev.addProperty("rank", "dev");
            dev.add("owned", new JsonArray());
            // An account with rank "dev" and an empty owned list, set together with the existing
            // prices.
            Store.testAccount(dev, prices);
            int sent = mc.gameMode.carriedSyncs();
            SwapHelper.before(mc);
            assertEquals(4, inv.getSelectedSlot(), "the mace for the hit");
            SwapHelper.after(mc);
            assertEquals(0, inv.getSelectedSlot());
            // after brings the selection back to slot 0 and counts exactly one more carried-item
            // sync.
            assertEquals(sent + 1, mc.gameMode.carriedSyncs(), "the restored slot is sent");
        } finally {
            // The earlier account is put back; if there was none, testReset is used instead.
            if (account != null) Store.testAccount(account, prices);
            else Store.testReset();
            Modules.swapHelper.setEnabled(was);
            Modules.swapMaceFalling.set(falling);
            inv.setItem(4, four);
            inv.setSelectedSlot(sel);
            mc.hitResult = null;
        }
    }
}
