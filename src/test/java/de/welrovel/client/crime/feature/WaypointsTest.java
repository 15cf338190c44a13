/*
 * Drives the waypoint feature through the test game as a player would, with commands, key N, a
 * tick and world changes, then reads the result back with Waypoints.here for the current world and
 * dimension. Waypoints keeps its lists in a static map and one config file, so state outlives a
 * test; each test therefore starts from game(), which empties the current scope, and tests that
 * change health, dimension or world restore them in a finally block.
 */
package de.welrovel.client.crime.feature;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.crime.module.Modules;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.impl.FabricHost;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Waypoints through the command, key N, the death point, the file and the scope (dimension and world). */
class WaypointsTest {

    /** The game in a world, no screen open, the module on and this world's waypoints cleared. */
    private static Minecraft game() {
        Minecraft mc = TestGame.inWorld();
        mc.gui.setScreen(null);
        // A leftover block hit would make key N aim above that block instead of at the player's
        // own block.
        mc.hitResult = null;
        Modules.waypoints.setEnabled(true);
        Modules.deathPoint.set(true);
        // Clearing also saves the file, so file checks see only this test's waypoints for this
        // scope.
        Waypoints.clearHereWithCard(mc);
        return mc;
    }

    @Test
    void commandCreatesHere() {
        Minecraft mc = game();
        assertTrue(FabricHost.runCommand("waypoint here create Base"));
        List<Waypoints.Waypoint> here = Waypoints.here(mc);
        assertEquals(1, here.size());
        assertEquals("Base", here.getFirst().name());
        assertEquals(mc.player.blockPosition().getY(), here.getFirst().y());
        // Only the alpha byte is checked, since the palette entry depends on how many plain
        // waypoints exist, but every entry has full alpha.
        assertEquals(0xFF000000, here.getFirst().color() & 0xFF000000);
    }

    @Test
    void lookCreatesAboveTheBlockInViewAndRefusesWithoutOne() {
        Minecraft mc = game();
        // Yaw 0 faces +z, so the look ray from 0 64 0 hits nothing until stone stands at z 5.
        mc.player.snapTo(0, 64, 0, 0, 0);
        FabricHost.runCommand("waypoint look create Air");
        assertTrue(Waypoints.here(mc).isEmpty());
        TestGame.run("block 0 65 5 stone");
        try {
            FabricHost.runCommand("waypoint look create Wall");
            Waypoints.Waypoint w = Waypoints.here(mc).getFirst();
            // The waypoint lands one block above the stone that was hit: 65 becomes 66.
            assertEquals(List.of("Wall", 0, 66, 5), List.of(w.name(), w.x(), w.y(), w.z()));
        } finally {
            TestGame.run("block 0 65 5 air");
        }
    }

    @Test
    void keyTogglesAtThePlayer() {
        Minecraft mc = game();
        int before = Waypoints.revision;
        TestGame.run("key key.welrovel.waypoint");
        assertEquals(1, Waypoints.here(mc).size());
        assertFalse(Waypoints.here(mc).getFirst().name().isEmpty());
        // The second press targets the same block, distance 0, inside the 3-block toggle radius,
        // so it removes rather than adds.
        TestGame.run("key key.welrovel.waypoint");
        assertEquals(0, Waypoints.here(mc).size());
        assertTrue(Waypoints.revision > before);
    }

    @Test
    void deathSetsDeathPoint() {
        Minecraft mc = game();
        try {
            mc.player.setHealth(0);
            // Waypoints.tick sets a point only when the player turns from alive to dead, replacing
            // any earlier death point.
            TestGame.run("tick");
            List<Waypoints.Waypoint> here = Waypoints.here(mc);
            assertEquals(1, here.size());
            assertTrue(here.getFirst().death());
            assertEquals(mc.player.blockPosition().getX(), here.getFirst().x());
        } finally {
            mc.player.setHealth(20);
            // Ticking alive resets the remembered dead state, so a later death sets a point again.
            TestGame.run("tick");
        }
    }

    @Test
    void savedAndReadOnNextJoin() throws Exception {
        Minecraft mc = game();
        FabricHost.runCommand("wp create 1 2 3 Mine");
        Path file = FabricLoader.getInstance().getConfigDir().resolve("crimeclient-waypoints.json");
        String saved = Files.readString(file, StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"Mine\""));
        FabricHost.runCommand("wp remove Mine");
        assertFalse(Files.readString(file, StandardCharsets.UTF_8).contains("\"Mine\""));
        // The file as the earlier session left it; joining again reads it.
        Files.writeString(file, saved, StandardCharsets.UTF_8);
        // Joining makes a new level object, so the next list lookup rereads the file and the
        // removed waypoint returns.
        TestGame.run("leave", "join localhost");
        List<Waypoints.Waypoint> here = Waypoints.here(mc);
        assertEquals(1, here.size());
        assertEquals(3, here.getFirst().z());
    }

    @Test
    void otherDimensionShowsNone() {
        Minecraft mc = game();
        FabricHost.runCommand("waypoint here create Base");
        String overworld = Waypoints.scope(mc);
        try {
            mc.level.setDimension(ResourceKey.create(ResourceKey.createRegistryKey(
                    Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("the_nether")));
            // A new dimension gives a new scope key whose list starts empty; the overworld list
            // stays in the map.
            assertNotEquals(overworld, Waypoints.scope(mc));
            assertEquals(0, Waypoints.here(mc).size());
        } finally {
            mc.level.setDimension(Level.OVERWORLD);
        }
        assertEquals(1, Waypoints.here(mc).size());
    }

    @Test
    void otherSingleplayerWorldShowsNone() {
        Minecraft mc = game();
        try {
            // Both worlds are cleared first because their scopes, keyed by world folder, persist
            // in the shared file.
            TestGame.run("leave", "play Beta");
            Waypoints.clearHereWithCard(mc);
            TestGame.run("leave", "play Alpha");
            Waypoints.clearHereWithCard(mc);
            FabricHost.runCommand("waypoint here create Base");
            TestGame.run("leave", "play Beta");
            assertEquals(0, Waypoints.here(mc).size());
            TestGame.run("leave", "play Alpha");
            assertEquals(1, Waypoints.here(mc).size());
        } finally {
            TestGame.run("leave", "join localhost");
        }
    }
}
