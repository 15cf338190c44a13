/*
 * Opens the emote wheel by its key binding and plays emotes in its two ways: a left click on a
 * point of the wheel, and pointing there then releasing the key. NetworkingState.SENT records
 * outgoing payloads. The emote channel is added to SERVER_CHANNELS so the wheel sends, and it is
 * removed again in finally. Results are read from CosmeticsState.renderData, where a true last
 * argument marks the player as moving and stops the emote.
 */
package de.welrovel.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.TestGame;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.net.Payloads;

import java.util.UUID;

import net.fabricmc.fabric.impl.NetworkingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class EmoteWheelScreenTest {
    /**
     * Presses the emote key and returns the wheel it must open.
     */
    private static Screen open(Minecraft mc) {
        TestGame.run("key key.welrovel.emotes");
        assertInstanceOf(EmoteWheelScreen.class, mc.gui.screen());
        return mc.gui.screen();
    }

    @Test
    void theWheelPlaysThePointedEmoteAndTellsTheServer() {
        Minecraft mc = TestGame.inWorld();
        UUID own = mc.player.getUUID();
        // Needs at least two emotes. The first is picked right of the centre and the second left
        // of it.
        Emote first = Emote.all().get(0), second = Emote.all().get(1);
        mc.gui.setScreen(null);
        NetworkingState.SERVER_CHANNELS.add(Payloads.Emote.TYPE.id());
        try {
            // a left click right of the centre plays the first emote and closes the wheel
            Screen wheel = open(mc);
            // Clicks 40 GUI pixels right of the centre, on the horizontal midline.
            TestGame.run("click " + (wheel.width / 2 + 40) + " " + wheel.height / 2);
            assertNull(mc.gui.screen());
            assertEquals(first, CosmeticsState.renderData(own, true, mc.player.tickCount, false).emote());
            // The last payload sent carries the first emote's id.
            assertEquals(new Payloads.Emote(first.id), NetworkingState.SENT.getLast());
            // moving stops it
            assertNull(CosmeticsState.renderData(own, true, mc.player.tickCount, true));
            assertFalse(CosmeticsState.isEmoting(own));

            // pointing left and letting the key go plays the second one
            wheel = open(mc);
            // setPosition takes window pixels, so the GUI offset of −40 from the centre is
            // multiplied by the GUI scale.
            mc.mouseHandler.setPosition((wheel.width / 2 - 40) * mc.getWindow().getGuiScale(),
                    wheel.height / 2 * mc.getWindow().getGuiScale());
            // Draws one frame with the pointer at its new place before the key is released.
            mc.gui.extractScreen(new GuiGraphicsExtractor(wheel.width, wheel.height), 0);
            mc.gui.releaseKey(5);
            assertNull(mc.gui.screen());
            assertTrue(CosmeticsState.isEmoting(own));
            // the emote ends once its time is up
            assertEquals(second, CosmeticsState.renderData(own, true, mc.player.tickCount, false).emote());
            // Asking again one full duration later ends the emote.
            CosmeticsState.renderData(own, true, mc.player.tickCount + second.duration, false);
            assertFalse(CosmeticsState.isEmoting(own));

            // a click in the middle closes without playing
            int sent = NetworkingState.SENT.size();
            wheel = open(mc);
            TestGame.run("click " + wheel.width / 2 + " " + wheel.height / 2);
            assertNull(mc.gui.screen());
            assertFalse(CosmeticsState.isEmoting(own));
            assertEquals(sent, NetworkingState.SENT.size());
        } finally {
            NetworkingState.SERVER_CHANNELS.remove(Payloads.Emote.TYPE.id());
            CosmeticsState.stopEmote(own);
            mc.gui.setScreen(null);
        }
    }
}
