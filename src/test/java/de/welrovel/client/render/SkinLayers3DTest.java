/*
 * Checks that SkinLayers3D turns a skin's outer layer into cubes only while its module is on and
 * the player is near. extract fills render state data under SkinLayers3D.KEY and hides the vanilla
 * hat and jacket, and submit then sends that geometry to a SubmitNodeStorage. The module's
 * previous state is saved and restored in a finally block so other tests see it unchanged.
 */
package de.welrovel.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.TestGame;
import de.welrovel.client.cosmetic.CustomSkinsTest;
import de.welrovel.client.crime.module.Modules;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.Test;

class SkinLayers3DTest {
    @Test
    void outerLayerBecomesCubesOnlyWhileTheModuleIsOn() throws Exception {
        Minecraft mc = TestGame.get();
        Identifier id = Identifier.fromNamespaceAndPath("welrovel", "test/layers_skin");
        // The generated skin is registered under id, so the render states built below can name it
        // as their skin texture.
        mc.getTextureManager().register(id, new DynamicTexture(() -> "test skin",
                NativeImage.read(CustomSkinsTest.png(CustomSkinsTest.skin(64, 0x334455)))));
        PlayerModel model = new PlayerModel(new EntityModelSet().bakeLayer(ModelLayers.PLAYER), false);
        boolean was = Modules.skinLayers3d.enabled();
        try {
            Modules.skinLayers3d.setEnabled(false);
            AvatarRenderState off = state(id);
            SkinLayers3D.extract(off);
            assertNull(off.getData(SkinLayers3D.KEY));
            assertTrue(off.showHat, "vanilla hat stays");
            // Off: no data, the vanilla hat still shows, and submit sends nothing.
            assertTrue(submit(off, model).isEmpty());

            Modules.skinLayers3d.setEnabled(true);
            AvatarRenderState on = state(id);
            SkinLayers3D.extract(on);
            SkinLayers3D.Layers layers = on.getData(SkinLayers3D.KEY);
            assertNotNull(layers);
            // The shell holds 64 head cubes, 1 body cube and none on the left leg; at 24 vertices
            // per cube that gives 1536 vertices for the head and 24 for the body, the two entries
            // checked below.
            assertEquals(64, layers.shell().count(SkinLayers3D.HEAD), "the opaque hat front");
            assertEquals(1, layers.shell().count(SkinLayers3D.BODY), "one jacket pixel");
            assertEquals(0, layers.shell().count(SkinLayers3D.LEFT_LEG));
            assertFalse(on.showHat);
            assertFalse(on.showJacket);
            // six faces of four vertices per cube
            assertEquals(List.of("geometry 0 entity_translucent " + 64 * 24, "geometry 0 entity_translucent 24"),
                    submit(on, model));

            // out of range: left to vanilla
            AvatarRenderState far = state(id);
            // 100 * 100 = 10000 is the squared distance of 100; at that range extract adds no data
            // and keeps the vanilla hat.
            far.distanceToCameraSq = 100 * 100;
            SkinLayers3D.extract(far);
            assertNull(far.getData(SkinLayers3D.KEY));
            assertTrue(far.showHat);
        } finally {
            Modules.skinLayers3d.setEnabled(was);
        }
    }

    /**
     * Builds a render state whose skin is the given texture with the wide model; all other skin
     * fields are null or false.
     */
    private static AvatarRenderState state(Identifier skin) {
        AvatarRenderState state = new AvatarRenderState();
        state.skin = new PlayerSkin(skin, null, null, PlayerModelType.WIDE, false);
        return state;
    }

    /**
     * Runs submit with a fresh pose stack and storage and returns the storage's submitted entries
     * as strings.
     */
    private static List<String> submit(AvatarRenderState state, PlayerModel model) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        SkinLayers3D.submit(new PoseStack(), storage, 0xF000F0, state, model);
        return storage.submitted;
    }
}
