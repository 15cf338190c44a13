/*
 * Exercises the /watch chat commands, the screen geometry and the Playback clock. The first test
 * saves whether the module was on and the client online, then turns both off. It drives chat
 * commands and simulated right clicks through TestGame and reads the results from
 * Watch.shownTarget() and the player's last system message. Its finally block puts the module and
 * client back as they were. The other tests check the outward normal of each ScreenShape, then
 * Playback arithmetic and how a Target reacts to going inactive.
 */
package de.welrovel.client.crime.watch;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The /watch command (module off, so nothing loads), the screen shape and the playback clock. */
class WatchCommandsTest {
    @Test
    void watchCommandsControlThePlaybackAndPlaceAScreen() throws Exception {
        Minecraft mc = TestGame.inWorld();
        TestGame.run("tick");  // a fresh join starts the party client on the next tick
        // Captured before anything is changed, so the finally block can restore them. The client
        // counts as online when it has a non-null server key.
        boolean on = Modules.watchParty.enabled(), online = WatchClient.serverKey() != null;
        Path video = Files.createTempFile("watch-command", ".mp4");
        try {
            Modules.watchParty.setEnabled(false);
            WatchClient.stop();
            TestGame.run("chat /watch stop", "chat /watch pause");
            // With nothing playing, stop and pause only answer in chat. The check reads the last
            // message, which comes from pause.
            assertTrue(lastChat(mc).endsWith(Lang.tr("Gerade läuft nichts")));

            // Without a placed screen, play lands on the HUD target. Its wanted playback carries
            // the path and is playing.
            TestGame.run("chat /watch play " + video);
            Playback p = Watch.shownTarget().wanted();
            assertEquals(video.toString(), p.link());
            assertTrue(p.playing());
            // After pause and a seek to 90, the playback stays paused at 90 × 1000 = 90 000 ms,
            // which a paused clock also reports as expected.
            TestGame.run("chat /watch pause", "chat /watch seek 90");
            p = Watch.shownTarget().wanted();
            assertFalse(p.playing());
            assertEquals(90_000, p.expectedMs());
            TestGame.run("chat /watch pause", "chat /watch resume");
            assertTrue(Watch.shownTarget().wanted().playing());
            // Resume keeps the 90 000 ms position it had while paused.
            assertEquals(90_000, Watch.shownTarget().wanted().positionMs());

            // A 4 × 3 wall on the north face.
            TestGame.run("chat /watch screen");
            assertTrue(lastChat(mc).endsWith(Lang.tr("Rechtsklick auf die erste Ecke der Leinwand")));
            // Both corners are hit on their north face at z = 5. x runs from 0 to 3 and y from 64
            // to 66, which gives the 4 × 3 size reported in chat.
            use(mc, new BlockPos(0, 64, 5));
            use(mc, new BlockPos(3, 66, 5));
            assertTrue(Watch.hasOwnScreen());
            assertTrue(lastChat(mc).contains("4 × 3"), lastChat(mc));
            // Once an own screen exists, shownTarget() switches from the HUD to that screen, so
            // the following play reaches the screen.
            assertNotSame(Watch.HUD, Watch.shownTarget(), "controls now land on the screen");
            TestGame.run("chat /watch play " + video);
            assertEquals(video.toString(), Watch.shownTarget().wanted().link());

            TestGame.run("chat /watch screen remove");
            assertFalse(Watch.hasOwnScreen());
            TestGame.run("chat /watch stop");
            // With the screen removed, commands reach the HUD target again, and stop clears what
            // it wants.
            assertNull(Watch.shownTarget().wanted());
        } finally {
            // Clears the block hit left by use(), and always tears down screen, playback and
            // client state.
            mc.hitResult = null;
            Watch.removeOwnScreen();
            Watch.stop();
            Modules.watchParty.setEnabled(on);
            if (online) WatchClient.start();
            Files.deleteIfExists(video);
        }
    }

    @Test
    void screenShapeFacesOutOfItsBlock() {
        // For each of the six faces, the second corner spans the fitting plane. Floors and
        // ceilings use 4 × 2 blocks at y = 64. X faces run 4 deep in z and 3 high. Z faces run 4
        // wide in x and 3 high.
        for (Direction face : Direction.values()) {
            boolean flat = face.getAxis().isVertical();
            BlockPos to = flat ? new BlockPos(3, 64, 1) : face.getAxis() == Direction.Axis.X ? new BlockPos(0, 66, 3) : new BlockPos(3, 66, 0);
            ScreenShape s = ScreenShape.of("minecraft:overworld", new BlockPos(0, 64, 0), to, ScreenShape.key(face, Direction.NORTH));
            // down × right gives the outward normal. It must equal the face's step vector, so the
            // picture faces away from the clicked block.
            Vec3 normal = s.down().cross(s.right()).normalize();
            assertEquals(face.getStepX(), normal.x, 1e-9, face.toString());
            assertEquals(face.getStepY(), normal.y, 1e-9, face.toString());
            assertEquals(face.getStepZ(), normal.z, 1e-9, face.toString());
            // Height is 2 for floors (z from 0 to 1) and 3 for walls (y from 64 to 66).
            assertEquals(flat ? 2 : 3, s.height(), 1e-9, face.toString());
        }
        // Corners (0,64,0) and (2,65,1) differ on every axis, so they span a box rather than a
        // plane, and no shape results.
        assertNull(ScreenShape.of("l", new BlockPos(0, 64, 0), new BlockPos(2, 65, 1), Direction.NORTH, Direction.NORTH),
                "a wall must be flat");
        assertNull(ScreenShape.of("l", BlockPos.ZERO, BlockPos.ZERO, "up_down"), "floors need a level look");
        // A floor covering x 0..1 and z 0..3, looked at eastward, comes out 2 high and 4 wide.
        ScreenShape east = ScreenShape.of("l", new BlockPos(0, 64, 0), new BlockPos(1, 64, 3), "up_east");
        assertEquals(2, east.height(), 1e-9);
        assertEquals(4, east.width(), 1e-9);
    }

    @Test
    void playbackClockAndTargetRelease() throws Exception {
        // Playing from 1 000 ms with a start 500 ms ago, so the expected position is at least 1
        // 000 + 500 = 1 500 ms.
        Playback p = new Playback("x", true, 1_000, System.currentTimeMillis() - 500);
        assertTrue(p.expectedMs() >= 1_500);
        Playback paused = p.paused();
        // The sleep would move a running clock forward, but a paused clock must report the same
        // value.
        Thread.sleep(20);
        assertEquals(paused.positionMs(), paused.expectedMs(), "a paused clock stands");
        assertEquals(paused.positionMs(), paused.resumed().positionMs());
        // Seeking before the start clamps to 0, and seeking a paused playback leaves it paused.
        assertEquals(0, paused.seeked(-3_000).positionMs());
        assertFalse(paused.seeked(5).playing());
        // A start time 60 s in the future gives a negative elapsed time. That counts as zero, so
        // the position stays 0.
        assertEquals(0, new Playback("x", true, 0, System.currentTimeMillis() + 60_000).expectedMs(),
                "a clock that went back counts no time");

        Path video = Files.createTempFile("watch-target", ".mp4");
        Target t = new Target(2);
        try {
            t.set(Playback.start(video.toString()));
            // An active tick with a file set reports the loading status.
            t.tick(true, 1f);
            assertEquals(Lang.tr("Lädt …"), t.status());
            // An inactive tick drops the status and the player but keeps the wanted playback.
            t.tick(false, 1f);
            assertNull(t.status());
            assertNull(t.player());
            assertEquals(video.toString(), t.wanted().link(), "inactive keeps what is wanted");
        } finally {
            // release runs even when an assertion fails.
            t.release();
            Files.deleteIfExists(video);
        }
    }

    /**
     * Simulates a right click on pos: a north-facing block hit at its centre, then a use key press
     * and a tick to process it.
     */
    private static void use(Minecraft mc, BlockPos pos) {
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        TestGame.run("key key.use", "tick");
    }

    /**
     * Returns the newest system message shown to the player as plain text, or an empty string when
     * there is none.
     */
    private static String lastChat(Minecraft mc) {
        var messages = mc.player.systemMessages;
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }
}
