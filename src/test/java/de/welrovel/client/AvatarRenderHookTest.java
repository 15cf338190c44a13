/*
 * Checks, in a running test game with the local services started, what one extraction of the local
 * player's render state carries: the custom skin, the cosmetic cape, 3D skin layers, the nametag
 * check and a hidden helmet. It also checks that switching the modules off brings back the vanilla
 * fields. The extract helper builds the state the way the entity renderer does and then runs
 * CosmeticsState.extract, so each assertion reads the state as drawing would.
 */
package de.welrovel.client;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.cosmetic.CustomCapes;
import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.cosmetic.CustomSkinsTest;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NametagRenderer;
import de.welrovel.client.render.SkinLayers3D;

import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.server.LocalServices;

class AvatarRenderHookTest {
    /** What AvatarRendererMixin does at the end of the game's extraction, for the local player. */
    @SuppressWarnings("unchecked")
    private static AvatarRenderState extract(Minecraft mc) {
        AbstractClientPlayer player = mc.player;
        var renderer = (EntityRenderer<AbstractClientPlayer, AvatarRenderState>)
                (EntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(player);
        // Partial tick 1 is passed to both the renderer and CosmeticsState.extract, so both work
        // on the same moment.
        AvatarRenderState state = renderer.createRenderState(player, 1f);
        CosmeticsState.extract(state, player, 1f);
        return state;
    }

    @Test
    void hookPutsCosmeticsSkinLayersNametagAndHiddenArmourOnThePlayersState() throws Exception {
        LocalServices.startAll(Files.createTempDirectory("welrovel-services"));
        Minecraft mc = TestGame.inWorld();
        byte[] skin = CustomSkinsTest.png(CustomSkinsTest.skin(64, 0x101010));
        String skinHash = CustomSkins.upload(skin).get(20, TimeUnit.SECONDS);
        byte[] cape = CustomSkinsTest.png(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        String capeHash = CustomCapes.upload(cape).get(20, TimeUnit.SECONDS);
        // A helmet is worn so that hideArmor has equipment to remove from the state.
        mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        // The two module states are saved here and written back in finally, so later tests see
        // them unchanged.
        boolean layers = Modules.skinLayers3d.enabled(), armor = Modules.hideArmor.enabled();
        try {
            CustomSkins.setOwn(new CustomSkins.Choice(skinHash, false));
            CustomCapes.setOwn(capeHash);
            Map<Slot, String> mine = new EnumMap<>(Slot.class);
            mine.put(Slot.CAPE, CustomCapes.ID);
            CosmeticsState.setMine(mine);
            Modules.skinLayers3d.setEnabled(true);
            Modules.hideArmor.setEnabled(true);

            // Polled because both values depend on the uploaded textures; SkinLayers3D stores
            // nothing until the skin's pixels can be read.
            CustomSkinsTest.await(() -> {
                AvatarRenderState s = extract(mc);
                return s.getData(CustomCapes.KEY) != null && s.getData(SkinLayers3D.KEY) != null;
            });
            AvatarRenderState state = extract(mc);
            assertEquals("custom_skin/" + skinHash, state.skin.body().getPath());
            CosmeticsState.RenderData data = state.getData(CosmeticsState.RENDER_DATA);
            assertNotNull(data);
            assertEquals(CustomCapes.ID, data.cosmetics().get(0).id());
            assertEquals("custom_cape/" + capeHash, state.getData(CustomCapes.KEY).getPath());
            assertFalse(state.showCape, "the cosmetic cape replaces the vanilla one");
            // showHat reads false because SkinLayers3D.extract clears each flag whose part it
            // turns into cubes.
            assertFalse(state.showHat, "the hat is drawn as cubes");
            assertTrue(state.headEquipment.isEmpty(), "the hidden helmet");
            assertEquals(Boolean.TRUE, state.getData(NametagRenderer.CHECKED));

            Modules.hideArmor.setEnabled(false);
            Modules.skinLayers3d.setEnabled(false);
            // A fresh extraction with both modules off must bring back the helmet and the flat hat
            // and store no layer data.
            state = extract(mc);
            assertFalse(state.headEquipment.isEmpty());
            assertNull(state.getData(SkinLayers3D.KEY));
            assertTrue(state.showHat);
        } finally {
            // Restores the player's own skin, cape, selection and helmet, so the shared game state
            // does not leak into other tests.
            CustomSkins.setOwn(null);
            CustomCapes.setOwn(null);
            CosmeticsState.setMine(CosmeticsConfig.selection());
            Modules.skinLayers3d.setEnabled(layers);
            Modules.hideArmor.setEnabled(armor);
            mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
