/*
 * Covers the social layer: friends stored in crimeclient-friends.json, the x.* extras that
 * Social.parse reads from another player's profile string, nametag styles that depend on that
 * player's rank, and NametagStyle's text form. Each test uses a random UUID so it cannot collide
 * with real entries, and it clears that profile with an empty parse in finally. Module switches
 * and test ranks are put back the same way.
 */
package de.welrovel.client.crime.social;

import static org.junit.jupiter.api.Assertions.*;

import de.welrovel.client.TestGame;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.module.Modules;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Friends, the x.* extras other players send, nametag styles behind a rank, and names styled in text. */
class SocialTest {
    @Test
    void friendToggleIsSavedAndRemoved() throws Exception {
        TestGame.get();
        UUID id = UUID.randomUUID();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("crimeclient-friends.json");
        Social.toggleFriend(id, "Alex");
        assertTrue(Social.isFriend(id));
        // The friends file maps each UUID to the name given at toggle time, and a second toggle
        // removes the entry from the file as well as from memory.
        assertTrue(Files.readString(file).contains("\"" + id + "\":\"Alex\""));
        Social.toggleFriend(id, "Alex");
        assertFalse(Social.isFriend(id));
        assertFalse(Files.readString(file).contains(id.toString()));
    }

    @Test
    void parseReadsRemoteExtras() {
        Minecraft mc = TestGame.inWorld();
        UUID id = UUID.randomUUID();
        // A friend tag is the first 8 hex digits of the UUID without dashes; listing this player's
        // tag makes the viewer a friend of the profile.
        String me = mc.player.getUUID().toString().replace("-", "").substring(0, 8);
        // The track's fields are joined by U+001F and URL-encoded so they cannot clash with the ;
        // and = separators of the profile string.
        String sp = enc("Song\u001FArtist\u001F0\u001F200000\u001F-5");
        boolean others = Modules.othersNametags.enabled(), songs = Modules.spotifyOthers.get();
        try {
            // Non-x fields are skipped, a malformed field costs only itself, x.ha keeps four bits.
            Social.parse(id, "cape=halo;x.sp=" + sp + ";x.nt=" + enc("c1,b2,e7,p3,o9")
                    + ";x.vis=1;x.fr=" + me + ".5e6f7a8b;x.ha=25;x.ha=oops;x.vis");
            Social.Profile p = Social.profile(id);
            assertTrue(Social.usesClient(id));
            assertEquals(new Spotify.Track("Song", "Artist", false, 200000, 0, 0), p.track());
            assertEquals(new NametagStyle(1, 0, 5, 2, true, false, false, 0, true, 0, 0, 0, false, false, 7), p.style());
            assertEquals(Social.VIS_FRIENDS, p.visibility());
            // x.fr holds dot-separated friend tags, here this player's and one other.
            assertEquals(Set.of(me, "5e6f7a8b"), p.friendTags());
            // x.ha=25 keeps its low four bits: 25 is 11001 in binary, so 1001 gives 9; the later
            // x.ha=oops cannot be parsed and is ignored.
            assertEquals(9, p.hiddenArmor());

            Modules.othersNametags.setEnabled(true);
            Modules.spotifyOthers.set(true);
            assertEquals("Song", Social.trackFor(id).title(), "friends-only song shown to a listed friend");
            // Re-parsing without this player's tag leaves the same friends-only track hidden from
            // this viewer.
            Social.parse(id, "x.sp=" + sp + ";x.vis=1;x.fr=5e6f7a8b");
            assertTrue(Social.trackFor(id).isEmpty(), "and hidden from everyone else");

            // An empty profile string resets the player to not using the client, with the vanilla
            // style.
            Social.parse(id, "");
            assertFalse(Social.usesClient(id));
            assertEquals(NametagStyle.VANILLA, Social.profile(id).style());
        } finally {
            Modules.othersNametags.setEnabled(others);
            Modules.spotifyOthers.set(songs);
            Social.parse(id, "");
        }
    }

    @Test
    void nametagStylesNeedARankAndGlitchADev() {
        TestGame.inWorld();
        UUID other = UUID.randomUUID();
        boolean on = Modules.nametag.enabled(), others = Modules.othersNametags.enabled();
        int effect = Modules.nametagEffect.index();
        try {
            Modules.nametag.setEnabled(true);
            Modules.othersNametags.setEnabled(true);
            Modules.nametagEffect.set(NametagStyle.GLITCH);
            // Without a paid rank, the local choice of glitch is not applied and the style is not
            // advertised in the extras.
            assertEquals(NametagStyle.VANILLA, Social.myStyle(), "the unpaid account keeps the vanilla tag");
            assertFalse(Social.extras().contains("x.nt="));

            // The other player sends color 1 and an effect, but without a rank neither is applied.
            Social.parse(other, "x.nt=" + enc("c1,e15"));
            assertEquals(NametagStyle.VANILLA, Social.styleFor(other), "no rank, no style");
            // A vip rank unlocks the color but not the effect, while dev unlocks the glitch effect
            // too.
            Store.testRanks(false, Map.of(other, "vip"));
            assertEquals(1, Social.styleFor(other).color());
            assertEquals(0, Social.styleFor(other).effect(), "glitch is for devs only");
            Store.testRanks(false, Map.of(other, "dev"));
            assertEquals(NametagStyle.GLITCH, Social.styleFor(other).effect());
        } finally {
            // The test ranks are replaced with an empty map so the ranks set here do not carry
            // into other tests.
            Store.testRanks(true, Map.of());
            Modules.nametag.setEnabled(on);
            Modules.othersNametags.setEnabled(others);
            Modules.nametagEffect.set(effect);
            Social.parse(other, "");
        }
    }

    @Test
    void styleStorageAndWholeWordNames() {
        NametagStyle style = new NametagStyle(2, 3, 7, 4, true, true, false, 2, false, 3, 1, 2, true, false, 9);
        // The eighth and tenth fields are written as 2 and 3 but read back as 0, while the rest
        // round-trip unchanged.
        assertEquals(new NametagStyle(2, 3, 7, 4, true, true, false, 0, false, 0, 1, 2, true, false, 9),
                NametagStyle.read(style.write()), "font and plate are not read back");
        // Out-of-range and malformed parts are dropped or fixed individually: color 9 becomes 0,
        // speed 99 is capped at 10, effect -1 becomes 0, and x and bq are skipped without
        // affecting a3.
        NametagStyle odd = NametagStyle.read("c9,s99,e-1,x,bq,a3");
        assertEquals(0, odd.color());
        assertEquals(10, odd.speed());
        assertEquals(0, odd.effect());
        assertEquals(3, odd.aura());

        // Only whole-word matches are styled, so "PlayerAlex" stays plain while the standalone
        // "Alex" is split out.
        Component out = NameStyler.tab(Component.literal("PlayerAlex Alex!"), "Alex", NametagStyle.read("c1"));
        List<Component> parts = out.getSiblings();
        assertEquals(List.of("PlayerAlex ", "Alex", "!"), parts.stream().map(Component::getString).toList());
        assertNull(parts.get(0).getStyle().getColor());
        // The color sits two sibling levels down inside the styled name, while the unmatched
        // prefix has none.
        assertNotNull(parts.get(1).getSiblings().get(0).getSiblings().get(0).getStyle().getColor());
    }

    /**
     * UTF-8 URL encoding also escapes commas, so the comma list in x.nt survives as one field.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
