/*
 * Calls the hook methods that the client's mixins route the game through, and checks what each
 * returns with its module off and on. Each test switches the needed module on, checks, and
 * restores it in finally, because module settings are shared between tests. The tests cover FPS
 * mode culling, HUD layout below boss bars, the sidebar number format, and the menu, hotbar and
 * inventory tint and sprite hooks with the alpha fade. They also cover the video sound clock,
 * fullbright night vision, and item physics placement, reached by reflection on the mixin class.
 */
package de.welrovel.client.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.feature.FpsMode;
import de.welrovel.client.crime.feature.NightVision;
import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.WidgetMotion;
import de.welrovel.client.crime.module.HudLayout;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.watch.VideoSound;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerScoreEntry;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * What the render, HUD, GUI, sound and effect hooks hand on, called the way the mixins call it
 * (mixins are not applied here).
 */
class ModuleHooksTest {

    @Test
    void fpsModeSkipsFarEntitiesBlockEntitiesAndParticles() {
        Minecraft mc = TestGame.inWorld();
        // Camera at the origin, so every distance below is a plain x coordinate.
        mc.gameRenderer.mainCamera().setup(Vec3.ZERO, 0f, 0f, 70f);
        // The TNT sits 10 and 100 blocks from the camera, and the chests 5 and 60. The end portal
        // shares the far chest's position, so only its type differs.
        PrimedTnt near = new PrimedTnt(EntityTypes.TNT, mc.level), far = new PrimedTnt(EntityTypes.TNT, mc.level);
        near.setPos(10, 0, 0);
        far.setPos(100, 0, 0);
        BlockEntity chestNear = new BlockEntity(new BlockPos(5, 0, 0)) {}, chestFar = new BlockEntity(new BlockPos(60, 0, 0)) {};
        TheEndPortalBlockEntity portal = new TheEndPortalBlockEntity(new BlockPos(60, 0, 0));

        // With the module off, even the far entity is drawn.
        Modules.fpsMode.setEnabled(false);
        assertFalse(FpsMode.skipEntity(far, 0, 0, 0), "off: nothing is skipped");
        Modules.fpsMode.setEnabled(true);
        try {
            assertTrue(FpsMode.skipEntity(far, 0, 0, 0));
            assertFalse(FpsMode.skipEntity(near, 0, 0, 0));
            assertTrue(FpsMode.skipBlockEntity(chestFar, Vec3.ZERO));
            assertFalse(FpsMode.skipBlockEntity(chestNear, Vec3.ZERO));
            assertFalse(FpsMode.skipBlockEntity(portal, Vec3.ZERO), "end portals stay");

            Modules.fpsModeParticles.set(1); // only near the camera
            // At setting 1, a flame 40 blocks away is skipped and one 4 blocks away is kept.
            // skipAt covers particles given only by position, here a block centre 40 blocks out.
            assertTrue(FpsMode.skipParticle(ParticleTypes.FLAME, 40, 0, 0));
            assertFalse(FpsMode.skipParticle(ParticleTypes.FLAME, 4, 0, 0));
            assertTrue(FpsMode.skipAt(40.5, 0.5, 0.5), "block break particles far away");
            Modules.fpsModeParticles.set(2); // none
            // Setting 2 drops even the near flame, but the crit particle at 40 blocks is kept.
            assertTrue(FpsMode.skipParticle(ParticleTypes.FLAME, 4, 0, 0));
            assertFalse(FpsMode.skipParticle(ParticleTypes.CRIT, 40, 0, 0), "combat particles stay");
        } finally {
            // reset returns the particle setting to its default.
            Modules.fpsModeParticles.reset();
            Modules.fpsMode.setEnabled(false);
        }
    }

    @Test
    void bossBarsSidebarNumbersAndWeatherFollowTheirModules() {
        Minecraft mc = TestGame.inWorld();
        // the boss bar hook hands the count of bars shown to the layout, which moves top HUD panels below them
        HudModule clock = Modules.hud().stream().filter(m -> m.id.equals("clock")).findFirst().orElseThrow();
        // The clock is switched on and rendered once before the layout is applied.
        clock.setEnabled(true);
        try {
            clock.render(new GuiGraphicsExtractor(427, 240), mc, false);
            // bossBars is static layout state that the boss bar hook sets. Setting it by hand and
            // reapplying the layout compares the clock's y with 0 bars and with 2.
            HudLayout.bossBars = 0;
            HudLayout.apply(mc, 427, 240);
            int free = clock.screenY(240);
            HudLayout.bossBars = 2;
            HudLayout.apply(mc, 427, 240);
            assertTrue(clock.screenY(240) > free, "below two boss bars");
        } finally {
            // Reset so later layouts do not reserve room for bars.
            HudLayout.bossBars = 0;
            clock.setEnabled(false);
        }
        assertFalse(Modules.hideBossbar.enabled(), "bars are shown by default");

        // with the module on the sidebar hook hands a blank format: the red numbers draw as nothing
        Modules.scoreboardNumbers.setEnabled(true);
        // A sidebar row with score 12. The blank format yields an empty string, and the default
        // sidebar format yields "12".
        PlayerScoreEntry row = new PlayerScoreEntry("Steve", 12, null, null);
        assertEquals("", row.formatValue(BlankFormat.INSTANCE).getString());
        assertEquals("12", row.formatValue(StyledFormat.SIDEBAR_DEFAULT).getString());
        Modules.scoreboardNumbers.setEnabled(false);

        assertFalse(Modules.clearWeather.enabled(), "rain is drawn by default");
        // Only the module flag is checked here. It starts off and is put back off.
        Modules.clearWeather.setEnabled(true);
        assertTrue(Modules.clearWeather.enabled());
        Modules.clearWeather.setEnabled(false);
    }

    @Test
    void widgetsHotbarAndTexturesAreThemedAndFaded() {
        Minecraft mc = TestGame.get();
        mc.gui.setScreen(new TitleScreen());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        Identifier hotbar = Identifier.withDefaultNamespace("hud/hotbar");

        Modules.hotbarDesign.setEnabled(false);
        // With hotbarDesign off, the colour passed in comes back unchanged.
        assertEquals(0xFFFFFFFF, MenuStyle.spriteColor(hotbar, 0xFFFFFFFF));
        Modules.hotbarDesign.setEnabled(true);
        Modules.menuDesign.setEnabled(true);
        try {
            assertEquals(0xFF57505F, MenuStyle.spriteColor(hotbar, 0xFFFFFFFF), "the hotbar takes its tint");
            // True from sprite and texture means the themed drawing took over. False leaves the
            // game's own drawing.
            assertTrue(MenuStyle.sprite(g, Identifier.withDefaultNamespace("widget/button"), 10, 10, 80, 20, -1));
            assertTrue(MenuStyle.texture(g, Identifier.withDefaultNamespace("textures/gui/menu_background.png"), 0, 427, 0, 240));

            // a widget drawing is the motion source the checkbox asks for its eased state
            List<String> asked = new ArrayList<>();
            // MenuStyle.drawing is a static slot for the widget being drawn. This stub records
            // what the checkbox sprite asks it.
            MenuStyle.drawing = new WidgetMotion() {
                public float welrovel$hover(boolean hovered) { asked.add("hover " + hovered); return 0f; }
                public float welrovel$state(boolean on) { asked.add("state " + on); return 1f; }
            };
            MenuStyle.sprite(g, Identifier.withDefaultNamespace("widget/checkbox_selected"), 10, 10, 17, 17, -1);
            // The selected checkbox asks for its hover state, not hovered, and then for its on
            // state, true.
            assertEquals(List.of("hover false", "state true"), asked);
        } finally {
            // Cleared so no later drawing reads this stub.
            MenuStyle.drawing = null;
            Modules.hotbarDesign.setEnabled(false);
            Modules.menuDesign.setEnabled(false);
        }

        // colours drawn while a fade is pushed lose alpha, and only then
        float old = Anim.pushAlpha(0.5f);
        assertEquals(0x80FFFFFF, Anim.fade(0xFFFFFFFF));
        Anim.restoreAlpha(old);
        assertEquals(0xFFFFFFFF, Anim.fade(0xFFFFFFFF));
    }

    @Test
    void inventoryDesignTintsLightensLabelsAndHighlightsSlotsOnContainerScreensOnly() {
        Minecraft mc = TestGame.inWorld();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        // The inventory texture and the slot highlight sprite, checked first on a container screen
        // and then on the title screen.
        Identifier texture = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
        Identifier highlight = Identifier.withDefaultNamespace("container/slot_highlight_back");
        mc.gui.setScreen(new InventoryScreen(mc.player));
        // With the module still off, the label colour and highlight stay as the game's.
        assertEquals(0xFF404040, MenuStyle.textColor(0xFF404040), "off: the game's label");
        assertFalse(MenuStyle.sprite(g, highlight, 10, 10, 24, 24, -1), "off: the game's highlight");
        Modules.inventoryDesign.setEnabled(true);
        try {
            assertEquals(0xFF3B3644, MenuStyle.textureColor(texture, 0xFFFFFFFF));
            assertEquals(0xFFDAD6E0, MenuStyle.textColor(0xFF404040));
            // A label colour with alpha 0x80 is not the opaque one the hook replaces, so it passes
            // unchanged.
            assertEquals(0x80404040, MenuStyle.textColor(0x80404040), "only the opaque label colour");
            assertTrue(MenuStyle.sprite(g, highlight, 10, 10, 24, 24, -1));
            // The title screen is not a container screen, so the same calls return their input
            // again.
            mc.gui.setScreen(new TitleScreen());
            assertEquals(0xFFFFFFFF, MenuStyle.textureColor(texture, 0xFFFFFFFF), "no container: untouched");
            assertEquals(0xFF404040, MenuStyle.textColor(0xFF404040));
        } finally {
            Modules.inventoryDesign.setEnabled(false);
            mc.gui.setScreen(null);
        }
    }

    @Test
    void videoSoundStreamTakesTheChannelClock() throws Exception {
        // Built on an empty input stream. The stream handed out by getAudioStream must be the
        // VideoSound.Clock that the channel hook feeds.
        VideoSound sound = new VideoSound(new ByteArrayInputStream(new byte[0]), 2);
        AudioStream stream = sound.getAudioStream(null, null, false).join();
        // the channel hook hands its source and finished buffers to this clock
        VideoSound.Clock clock = assertInstanceOf(VideoSound.Clock.class, stream);
        assertEquals(-1, sound.positionMs(), "no source yet: the picture runs on the wall clock");
        // played(3) reports finished buffers to the clock. Closing the stream afterwards marks the
        // sound stopped.
        clock.played(3);
        stream.close();
        assertTrue(sound.isStopped());
    }

    @Test
    void fullbrightsOwnNightVisionIsRecognised() {
        Minecraft mc = TestGame.inWorld();
        // Starts without night vision, so any effect after the tick is the one fullbright mode 1
        // adds.
        mc.player.removeEffect(MobEffects.NIGHT_VISION);
        Modules.fullbright.setEnabled(true);
        Modules.fullbrightMode.set(1);
        try {
            // One tick with fullbright in mode 1 adds the effect that isOwn must recognise. A
            // fresh 100-tick potion instance and null must not match.
            NightVision.tick(mc);
            MobEffectInstance own = mc.player.getEffect(MobEffects.NIGHT_VISION);
            assertTrue(NightVision.isOwn(own));
            assertFalse(NightVision.isOwn(new MobEffectInstance(MobEffects.NIGHT_VISION, 100, 0)), "a potion's is not ours");
            assertFalse(NightVision.isOwn(null));
        } finally {
            Modules.fullbright.setEnabled(false);
            Modules.fullbrightMode.reset();
            // Ticking again with the module off removes the effect, which is checked after the
            // finally block.
            NightVision.tick(mc);
        }
        assertNull(mc.player.getEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void itemPhysicsStandsABlockItemOnItsLowestPointAndLaysAFlatItemDown() throws Exception {
        Minecraft mc = TestGame.inWorld();
        // The mixin's private placement method, looked up by its exact parameter list and made
        // accessible so the test can invoke it.
        Method place = ItemEntityRendererMixin.class.getDeclaredMethod("welrovel$placeItem", PoseStack.class,
                float.class, float.class, float.class, Operation.class, ItemEntityRenderState.class);
        place.setAccessible(true);
        // Replaces the wrapped game call with one that does nothing, so the pose holds only the
        // mixin's transforms.
        Operation<Void> vanilla = args -> null;
        Modules.itemPhysics.setEnabled(true);
        try {
            List<Matrix4f> poses = new ArrayList<>();
            // A block item (stone) and a flat item (arrow), each placed on a fresh pose stack. The
            // last pose of each is kept.
            for (Item item : List.of(Items.STONE, Items.ARROW)) {
                ItemEntity entity = new ItemEntity(EntityTypes.ITEM, mc.level);
                entity.setItem(new ItemStack(item));
                ItemEntityRenderState state = new ItemEntityRenderState();
                new ItemEntityRenderer().extractRenderState(entity, state, 0f);
                PoseStack pose = new PoseStack();
                place.invoke(new ItemEntityRendererMixin(), pose, 0f, 0f, 0f, vanilla, state);
                poses.add(pose.last().pose());
            }
            // Stone is lifted 0.5 and its up vector stays up. The arrow is lifted about 0.0333 and
            // its up vector turns into the horizontal plane, with y = 0.
            Vector3f up = new Vector3f(0, 1, 0);
            assertEquals(0.5f, poses.get(0).getTranslation(new Vector3f()).y, 1e-4f, "the cube stands on its lowest point");
            assertEquals(1f, poses.get(0).transformDirection(up, new Vector3f()).y, 1e-4f, "upright");
            assertEquals(0.0333f, poses.get(1).getTranslation(new Vector3f()).y, 1e-3f, "the arrow lies just above the ground");
            assertEquals(0f, poses.get(1).transformDirection(up, new Vector3f()).y, 1e-4f, "laid on its back");
        } finally {
            Modules.itemPhysics.setEnabled(false);
        }
    }
}
