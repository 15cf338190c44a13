/*
 * Loads a small Blockbench-style JSON model and checks the result. Groups from the outliner become
 * named bones, and hidden elements are left out. Face UVs become normalised coordinates, and faces
 * are sorted into a solid or a lit vertex array by texture. The animations are sampled by channel
 * and time, with looping, step, linear and catmull-rom interpolation, and a per-animator period.
 */
package de.welrovel.client.bb;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class BBModelTest {
    /**
     * Builds a 16x16 fully transparent PNG as a data URL. A non-negative litX sets one opaque
     * white pixel there, and a negative litX leaves nothing lit, which is how the first texture
     * gets no glow.
     */
    private static String png(int litX, int litY) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        if (litX >= 0) image.setRGB(litX, litY, 0xFFFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The x value is pasted into the JSON raw, so passing a quoted "10" yields a JSON string, and
     * the loader reads it as the number 10.
     */
    private static String key(String channel, float time, String x, String interp) {
        return "{\"channel\":\"" + channel + "\",\"time\":" + time + ",\"interpolation\":\"" + interp
                + "\",\"data_points\":[{\"x\":" + x + ",\"y\":0,\"z\":0}]}";
    }

    @Test
    void aSmallModelLoadsWithItsBonesFacesAndAnimations() throws Exception {
        // The second texture has only pixel 9,9 lit, which falls inside the up face's UV of 8..10.
        // The south face points at texture 7, which does not exist. The outliner holds the group
        // with a nested unnamed-group child, and also lists "a" loose at the top level.
        String json = """
                {"resolution":{"width":16,"height":16},
                 "textures":[{"name":"skin.png","source":"%s"},{"name":"skin_e.png","source":"%s"}],
                 "elements":[
                  {"uuid":"a","from":[0,0,0],"to":[2,4,6],"faces":{
                    "north":{"uv":[0,0,4,4],"texture":0},"up":{"uv":[8,8,10,10],"texture":0},
                    "east":{"uv":[0,0,1,1],"texture":1},"south":{"uv":[0,0,1,1],"texture":7}}},
                  {"uuid":"b","visibility":false,"from":[0,0,0],"to":[1,1,1],"faces":{}}],
                 "groups":[{"uuid":"g","name":"head","origin":[0,24,0]}],
                 "outliner":[{"uuid":"g","children":["a","b",{"name":"inner","children":[]}]},"a"],
                 "animations":[
                  {"name":"idle","loop":"loop","length":2,"animators":{"1":{"name":"head","keyframes":[%s,%s,%s,%s]}}},
                  {"name":"emote","length":3,"animators":{"2":{"name":"body","cc_period":0.5,"keyframes":[%s,%s]},
                   "3":{"name":"arm","keyframes":[%s,%s,%s,%s]}}}]}
                """.formatted(png(-1, 0), png(9, 9),
                key("rotation", 1, "\"10\"", "linear"), key("rotation", 0, "0", "linear"),
                key("position", 0, "1", "step"), key("position", 1, "3", "linear"),
                key("rotation", 0, "0", "linear"), key("rotation", 0.5f, "10", "linear"),
                key("rotation", 0, "0", "catmullrom"), key("rotation", 1, "0", "catmullrom"),
                key("rotation", 2, "10", "catmullrom"), key("rotation", 3, "10", "catmullrom"));
        BBModel model = BBModel.load("test", new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));

        // the group gives the bone its name and origin; the hidden cube is left out; loose elements get an unnamed bone
        assertEquals(2, model.roots.size());
        BBModel.Bone head = model.roots.get(0);
        assertEquals("head", head.name);
        assertEquals(24f, head.origin[1]);
        // Only cube "a" counts here, because "b" has visibility false.
        assertEquals(1, head.cubes.size());
        assertEquals("inner", head.bones.get(0).name);
        // The loose "a" at the outliner's top level gets a second root bone whose name is the
        // empty string.
        assertEquals("", model.roots.get(1).name);

        // north is plain, east uses the glow texture, up is lit by the glow picture; south's texture is unknown
        BBModel.Cube cube = head.cubes.get(0);
        // Index 2 is the south face, whose unknown texture index 7 drops the face.
        assertNull(cube.faces()[2]);
        // The north face's u1 of 4 over a texture width of 16 gives 0.25.
        assertEquals(0.25f, cube.faces()[0].u1());
        // Only north lands in the solid array, which is one quad of 4 vertices. East and up are
        // lit, which makes two quads.
        assertEquals(4 * BBModel.STRIDE, cube.solid().length);
        assertEquals(2 * 4 * BBModel.STRIDE, cube.lit().length);
        // the first north corner is (to.x, to.y, from.z), given as (-x, 24 - y, z), facing -z
        assertArrayEquals(new float[] {-2, 20, 0, -0f, -0f, -1}, java.util.Arrays.copyOf(cube.solid(), 6));

        float[] out = new float[3];
        BBAnimation idle = model.animation("idle");
        // With a length of 2, a time of 5 wraps to 5 mod 2 = 1.
        assertEquals(1f, idle.localTime(5f)); // looping
        assertTrue(idle.sample("head", BBAnimation.Channel.ROTATION, 0.5f, out));
        // The key at time 0 with x 0 and the key at time 1 with x 10, interpolated linearly at
        // 0.5, give 5.
        assertEquals(5f, out[0], 1e-4); // keys sorted by time, "10" read as a number
        idle.sample("head", BBAnimation.Channel.POSITION, 0.9f, out);
        // The key at 0 is step with x 1, so every time before the next key at 1 (x 3) holds 1
        // instead of moving toward 3.
        assertEquals(1f, out[0]); // step holds
        // Both channel and bone lookups return false when nothing is animated, here no scale keys
        // and no body animator in idle.
        assertFalse(idle.sample("head", BBAnimation.Channel.SCALE, 0.5f, out));
        assertFalse(idle.sample("body", BBAnimation.Channel.ROTATION, 0.5f, out));

        BBAnimation emote = model.animation("emote");
        // No loop field is given, so the animation plays once.
        assertEquals(BBAnimation.Loop.ONCE, emote.loop);
        assertEquals(3f, emote.localTime(5f)); // once: held at the end
        emote.sample("body", BBAnimation.Channel.ROTATION, 0.75f, out);
        // With a cc_period of 0.5, time 0.75 wraps to 0.25, which is midway between the keys 0 and
        // 10 at 0 and 0.5, giving 5.
        assertEquals(5f, out[0], 1e-4); // its own 0.5 s period
        emote.sample("arm", BBAnimation.Channel.ROTATION, 1.5f, out);
        // At 1.5 the segment runs from key 1 (0) to key 2 (10), with neighbours 0 and 10.
        // Catmull-rom at t=0.5 gives 0.5*(0 + 10*0.5 + 30*0.25 - 20*0.125) = 5.
        assertEquals(5f, out[0], 1e-4); // catmull-rom midway
    }
}
