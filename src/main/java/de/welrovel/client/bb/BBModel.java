/*
 * Loads a .bbmodel JSON stream into a tree of bones holding ready-to-draw vertex arrays, plus the
 * model's textures and animations. load reads the resolution and textures first, because face UVs
 * are divided by the texture size and faces are kept or marked emissive by texture index and glow
 * alpha. It then turns each visible cube and mesh element into vertex arrays keyed by uuid, walks
 * the outliner to attach those elements to Bones, and finally parses each animation through
 * BBAnimation.parse. Every vertex is STRIDE floats, with four vertices per face.
 */
package de.welrovel.client.bb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A .bbmodel parsed into quad lists. Each vertex is {px,py,pz, nx,ny,nz, u,v}
 * so the renderer can transform positions and normals uniformly.
 */
public final class BBModel {
    /**
     * This order matches the rows of CORNERS and NORMALS and the indices of Cube.faces.
     */
    public static final String[] FACES = {"north", "east", "south", "west", "up", "down"};
    /**
     * Floats per vertex are position, normal and UV; one face takes 4 * STRIDE = 32 floats.
     */
    public static final int STRIDE = 8;

    /**
     * UVs are already divided by the texture size, so pixel UVs inside the texture give values in
     * 0..1; emissive decides whether the face goes into Cube.lit or Cube.solid.
     */
    public record Face(float u0, float v0, float u1, float v1, boolean emissive) {
    }

    /** solid = quads of non-emissive faces, lit = quads of emissive faces */
    public record Cube(float[] from, float[] to, float[] origin, float[] rotation, float inflate,
                       Face[] faces, float[] solid, float[] lit) {
    }

    /**
     * A mesh element. vertices = quads as {px,py,pz, nx,ny,nz, u,v}; 3-vertex faces repeat their
     * last vertex. glow/fullbright come from the element's cc_glow/cc_fullbright flags, not from
     * the texture.
     */
    public record Mesh(float[] origin, float[] rotation, float[] vertices, boolean glow, boolean fullbright) {
    }

    /**
     * A node of the outliner tree; name, origin and rotation come from the outliner node or its
     * group definition, and children keep outliner order.
     */
    public static final class Bone {
        public final String name;
        public final float[] origin;
        public final float[] rotation; // default pose
        public final List<Bone> bones = new ArrayList<>();
        public final List<Cube> cubes = new ArrayList<>();
        public final List<Mesh> meshes = new ArrayList<>();

        Bone(String name, float[] origin, float[] rotation) {
            this.name = name;
            this.origin = origin;
            this.rotation = rotation;
        }
    }

    public final String name;
    public final List<Bone> roots = new ArrayList<>(); // top-level bones; loose elements go into an unnamed bone
    /**
     * Keyed by animation name; a later animation with the same name replaces an earlier one.
     */
    public final Map<String, BBAnimation> animations = new HashMap<>();

    /**
     * albedo is the first decodable texture whose name doesn't end in _e, and glow is the last
     * decodable one that does; during load, any image that is replaced or extra is closed.
     */
    NativeImage albedo;
    NativeImage glow;
    /**
     * Changed only when uv_width is present and the image height is an exact multiple of the frame
     * height; otherwise it stays 1.
     */
    int frames = 1;    // animated texture: vertical strip of frames
    int frameTime = 1; // frame_time of the animated texture

    private BBModel(String name) {
        this.name = name;
    }

    public BBAnimation animation(String name) {
        return animations.get(name);
    }

    public static BBModel load(String name, InputStream in) throws IOException {
        JsonObject json = JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        BBModel model = new BBModel(name);

        // Defaults to 16 x 16 when resolution is missing; pixel UVs are divided by these values.
        float texW = 16f;
        float texH = 16f;
        if (json.has("resolution")) {
            JsonObject res = json.getAsJsonObject("resolution");
            texW = res.get("width").getAsFloat();
            texH = res.get("height").getAsFloat();
        }

        int albedoIndex = -1;
        int glowIndex = -1;
        if (json.has("textures")) {
            JsonArray textures = json.getAsJsonArray("textures");
            for (int i = 0; i < textures.size(); i++) {
                JsonObject tex = textures.get(i).getAsJsonObject();
                String texName = tex.has("name") ? tex.get("name").getAsString() : "";
                NativeImage image = decode(tex);
                if (image == null) {
                    continue;
                }
                // The name is compared with .png stripped, so both foo_e and foo_e.png count as
                // glow.
                if (texName.replace(".png", "").endsWith("_e")) {
                    if (model.glow != null) {
                        // A later glow texture replaces the earlier one, whose native memory is
                        // freed here; glowIndex then points at the later one.
                        model.glow.close();
                    }
                    model.glow = image;
                    glowIndex = i;
                } else if (model.albedo == null) {
                    model.albedo = image;
                    albedoIndex = i;
                    // uv_width and uv_height replace the resolution for UV scaling. Example: a 32
                    // x 128 image with uv 16 x 16 gives frameH round(32 * 16 / 16) = 32, and 128 /
                    // 32 = 4 frames.
                    if (tex.has("uv_width")) { // animated texture
                        texW = tex.get("uv_width").getAsFloat();
                        texH = tex.get("uv_height").getAsFloat();
                        int frameH = Math.round(image.getWidth() * texH / texW);
                        // A height that isn't a whole number of frames leaves frames at 1.
                        if (frameH > 0 && image.getHeight() > frameH && image.getHeight() % frameH == 0) {
                            model.frames = image.getHeight() / frameH;
                            model.frameTime = tex.has("frame_time") ? Math.max(1, tex.get("frame_time").getAsInt()) : 1;
                        }
                    }
                } else {
                    // Extra non-glow textures are closed at once because nothing keeps them.
                    image.close();
                }
            }
        }

        // Keyed by element uuid so the outliner can place the elements later; elements skipped
        // here are simply not found by addElement.
        Map<String, Cube> cubes = new HashMap<>();
        Map<String, Mesh> meshes = new HashMap<>();
        if (json.has("elements")) {
            for (JsonElement e : json.getAsJsonArray("elements")) {
                JsonObject el = e.getAsJsonObject();
                if (el.has("type") && "mesh".equals(el.get("type").getAsString())) {
                    if (el.has("visibility") && !el.get("visibility").getAsBoolean()) {
                        continue; // hidden elements are skipped
                    }
                    // Meshes get the same texture size that cube UVs are divided by.
                    meshes.put(el.get("uuid").getAsString(), mesh(el, texW, texH));
                    continue;
                }
                if (el.has("type") && !"cube".equals(el.get("type").getAsString())) {
                    continue; // elements without a type are cubes
                }
                if (el.has("visibility") && !el.get("visibility").getAsBoolean()) {
                    continue; // hidden elements are skipped
                }
                float[] from = vec(el, "from");
                float[] to = vec(el, "to");
                float[] origin = el.has("origin") ? vec(el, "origin") : new float[3];
                float[] rotation = el.has("rotation") ? vec(el, "rotation") : new float[3];
                float inflate = el.has("inflate") ? el.get("inflate").getAsFloat() : 0f;

                Face[] faces = new Face[6];
                JsonObject facesJson = el.getAsJsonObject("faces");
                for (int f = 0; f < 6; f++) {
                    if (facesJson == null || !facesJson.has(FACES[f])) {
                        continue;
                    }
                    JsonObject face = facesJson.getAsJsonObject(FACES[f]);
                    JsonElement tex = face.get("texture");
                    // A texture that failed to decode never sets either index, so faces using it
                    // are dropped along with faces on any other texture.
                    if (tex == null || tex.isJsonNull() || (tex.getAsInt() != albedoIndex && tex.getAsInt() != glowIndex)) {
                        continue; // faces without the albedo or glow texture are skipped
                    }
                    JsonArray uv = face.getAsJsonArray("uv");
                    float u0 = uv.get(0).getAsFloat();
                    float v0 = uv.get(1).getAsFloat();
                    float u1 = uv.get(2).getAsFloat();
                    float v1 = uv.get(3).getAsFloat();
                    // A face is emissive when it uses the glow texture, or when the glow image has
                    // alpha above 8 at the pixel under the centre of the face's UV rectangle; that
                    // check uses the raw pixel UVs, before division by texW and texH.
                    boolean emissive = tex.getAsInt() == glowIndex || isLit(model.glow, (u0 + u1) / 2f, (v0 + v1) / 2f);
                    faces[f] = new Face(u0 / texW, v0 / texH, u1 / texW, v1 / texH, emissive);
                }
                cubes.put(el.get("uuid").getAsString(), cube(from, to, origin, rotation, inflate, faces));
            }
        }

        // Group definitions by uuid, used by bone() when an outliner node carries only a uuid and
        // children.
        Map<String, JsonObject> groups = new HashMap<>();
        if (json.has("groups")) {
            for (JsonElement g : json.getAsJsonArray("groups")) {
                groups.put(g.getAsJsonObject().get("uuid").getAsString(), g.getAsJsonObject());
            }
        }

        Bone loose = new Bone("", new float[3], new float[3]);
        // Top-level strings are uuids of elements outside any group; objects are groups that
        // become root bones.
        for (JsonElement node : json.getAsJsonArray("outliner")) {
            if (node.isJsonPrimitive()) {
                addElement(loose, node.getAsString(), cubes, meshes);
            } else {
                model.roots.add(bone(node.getAsJsonObject(), groups, cubes, meshes));
            }
        }
        // The unnamed bone is added only when it received at least one element, so a model whose
        // elements are all grouped gets no extra root.
        if (!loose.cubes.isEmpty() || !loose.meshes.isEmpty()) {
            model.roots.add(loose);
        }

        if (json.has("animations")) {
            for (JsonElement a : json.getAsJsonArray("animations")) {
                BBAnimation anim = BBAnimation.parse(a.getAsJsonObject());
                model.animations.put(anim.name, anim);
            }
        }
        return model;
    }

    /**
     * A uuid can match a cube, a mesh or neither (hidden or skipped elements); unmatched uuids are
     * ignored.
     */
    private static void addElement(Bone bone, String uuid, Map<String, Cube> cubes, Map<String, Mesh> meshes) {
        Cube c = cubes.get(uuid);
        if (c != null) {
            bone.cubes.add(c);
        }
        Mesh m = meshes.get(uuid);
        if (m != null) {
            bone.meshes.add(m);
        }
    }

    /** Mesh element → quads with smooth or flat per-vertex normals */
    private static Mesh mesh(JsonObject el, float texW, float texH) {
        float[] origin = el.has("origin") ? vec(el, "origin") : new float[3];
        float[] rotation = el.has("rotation") ? vec(el, "rotation") : new float[3];

        JsonObject verts = el.getAsJsonObject("vertices");
        // Vertex keys get dense indices in the JSON object's iteration order; faces refer to
        // vertices by these keys.
        Map<String, Integer> index = new HashMap<>();
        float[][] pos = new float[verts.size()][];
        for (String key : verts.keySet()) {
            index.put(key, index.size());
            JsonArray a = verts.getAsJsonArray(key);
            pos[index.get(key)] = new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
        }

        JsonObject facesJson = el.getAsJsonObject("faces");
        List<int[]> polys = new ArrayList<>();
        List<float[][]> uvs = new ArrayList<>();
        for (String key : facesJson.keySet()) {
            JsonObject f = facesJson.getAsJsonObject(key);
            JsonArray vs = f.getAsJsonArray("vertices");
            // Only triangles and quads are kept; other polygons are dropped.
            if (vs.size() < 3 || vs.size() > 4) {
                continue;
            }
            JsonObject uvJson = f.getAsJsonObject("uv");
            int[] poly = new int[vs.size()];
            float[][] uv = new float[vs.size()][];
            for (int i = 0; i < vs.size(); i++) {
                String vk = vs.get(i).getAsString();
                poly[i] = index.get(vk);
                JsonArray u = uvJson.getAsJsonArray(vk);
                // UVs are looked up per face by vertex key, so a shared vertex can carry different
                // UVs on each face.
                uv[i] = new float[]{u.get(0).getAsFloat() / texW, u.get(1).getAsFloat() / texH};
            }
            polys.add(poly);
            uvs.add(uv);
        }

        // Newell face normals, summed into the vertices for smooth shading
        float[][] faceN = new float[polys.size()][];
        float[][] vertN = new float[pos.length][3];
        for (int i = 0; i < polys.size(); i++) {
            int[] p = polys.get(i);
            float[] n = new float[3];
            for (int k = 0; k < p.length; k++) {
                float[] a = pos[p[k]];
                float[] b = pos[p[(k + 1) % p.length]];
                // Newell's method: the summed cross terms give a normal whose length is twice the
                // polygon's area, so larger faces weigh more in the smooth per-vertex sum.
                n[0] += (a[1] - b[1]) * (a[2] + b[2]);
                n[1] += (a[2] - b[2]) * (a[0] + b[0]);
                n[2] += (a[0] - b[0]) * (a[1] + b[1]);
            }
            faceN[i] = n;
            for (int v : p) {
                vertN[v][0] += n[0];
                vertN[v][1] += n[1];
                vertN[v][2] += n[2];
            }
        }
        // Smooth shading is the default; with smooth false, every corner uses the flat face
        // normal.
        boolean smooth = !el.has("smooth") || el.get("smooth").getAsBoolean();
        float[][][] normals = new float[polys.size()][][];
        for (int i = 0; i < polys.size(); i++) {
            int[] p = polys.get(i);
            normals[i] = new float[p.length][];
            for (int k = 0; k < p.length; k++) {
                float[] n = smooth ? vertN[p[k]] : faceN[i];
                float len = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                // A zero-length normal, such as one from a degenerate face, falls back to straight
                // up.
                normals[i][k] = len < 1e-6f ? new float[]{0f, 1f, 0f}
                        : new float[]{n[0] / len, n[1] / len, n[2] / len};
            }
        }

        // emit quads per face; 3-vertex faces become degenerate quads (c is clamped to the last vertex)
        boolean glow = el.has("cc_glow") && el.get("cc_glow").getAsBoolean();
        boolean fullbright = el.has("cc_fullbright") && el.get("cc_fullbright").getAsBoolean();
        float[] vertices = new float[polys.size() * 4 * BBModel.STRIDE];
        int o = 0;
        for (int i = 0; i < polys.size(); i++) {
            int[] poly = polys.get(i);
            float[][] uv = uvs.get(i);
            for (int k = 0; k < 4; k++) {
                // Example: a triangle has poly.length 3, so k 3 clamps to c 2 and the last vertex
                // is emitted twice, giving a degenerate quad.
                int c = Math.min(k, poly.length - 1);
                float[] p = pos[poly[c]];
                float[] n = normals[i][c];
                // Negating x and y for both position and normal is a half turn about z, so winding
                // and normals stay consistent with each other.
                vertices[o++] = -p[0];
                vertices[o++] = -p[1];
                vertices[o++] = p[2];
                vertices[o++] = -n[0];
                vertices[o++] = -n[1];
                vertices[o++] = n[2];
                vertices[o++] = uv[c][0];
                vertices[o++] = uv[c][1];
            }
        }
        return new Mesh(origin, rotation, vertices, glow, fullbright);
    }

    // cube corners per face (north, east, south, west, up, down) and their outward normals
    private static final int[][][] CORNERS = {
            {{1, 1, 0}, {0, 1, 0}, {0, 0, 0}, {1, 0, 0}},
            {{1, 1, 1}, {1, 1, 0}, {1, 0, 0}, {1, 0, 1}},
            {{0, 1, 1}, {1, 1, 1}, {1, 0, 1}, {0, 0, 1}},
            {{0, 1, 0}, {0, 1, 1}, {0, 0, 1}, {0, 0, 0}},
            {{0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, 0, 0}}
    };
    /**
     * Corners are read in the reverse of their CORNERS order, while each UV stays tied to its
     * corner's own index k.
     */
    private static final int[] CCW = {0, 3, 2, 1}; // order in which each face's corners are emitted
    /**
     * Outward unit normals per face in FACES order; they are emitted with x and y negated, like
     * the positions.
     */
    private static final float[][] NORMALS = {
            {0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    /**
     * Works in two passes: it first counts faces of each kind so solid and lit are sized exactly,
     * then writes each face's four vertices at a separate running offset per array. inflate grows
     * the box on every side, so from 0, to 4 and inflate 0.5 span -0.5 to 4.5.
     */
    private static Cube cube(float[] from, float[] to, float[] origin, float[] rotation,
                             float inflate, Face[] faces) {
        // corners are emitted as (-x, 24 - y, z)
        float[][] box = {
                {from[0] - inflate, from[1] - inflate, from[2] - inflate},
                {to[0] + inflate, to[1] + inflate, to[2] + inflate}
        };
        int solidFaces = 0;
        int litFaces = 0;
        for (Face face : faces) {
            if (face == null) {
                continue;
            }
            if (face.emissive()) {
                litFaces++;
            } else {
                solidFaces++;
            }
        }
        // Example: five plain faces and one emissive face give solid 5 * 4 * 8 = 160 floats and
        // lit 32.
        float[] solid = new float[solidFaces * 4 * STRIDE];
        float[] lit = new float[litFaces * 4 * STRIDE];
        int so = 0;
        int lo = 0;
        for (int f = 0; f < 6; f++) {
            Face face = faces[f];
            if (face == null) {
                continue;
            }
            float[] out = face.emissive() ? lit : solid;
            int o = face.emissive() ? lo : so;
            // Corners k 0..3 take UVs (u0,v0), (u1,v0), (u1,v1) and (u0,v1), so each CORNERS row's
            // first corner maps to the rectangle's (u0, v0).
            float[] us = {face.u0(), face.u1(), face.u1(), face.u0()};
            float[] vs = {face.v0(), face.v0(), face.v1(), face.v1()};
            for (int k : CCW) {
                // Each CORNERS entry picks from (0) or to (1) per axis of box. Example: north with
                // k 0 = {1,1,0} gives x -to, y 24 - to and z from.
                int[] corner = CORNERS[f][k];
                out[o++] = -box[corner[0]][0];
                // Mirroring x and y, with the 24 offset on y, is a half turn about z plus a shift,
                // so the normals below flip the same two axes.
                out[o++] = 24f - box[corner[1]][1];
                out[o++] = box[corner[2]][2];
                out[o++] = -NORMALS[f][0];
                out[o++] = -NORMALS[f][1];
                out[o++] = NORMALS[f][2];
                out[o++] = us[k];
                out[o++] = vs[k];
            }
            // Stores the advanced offset back for the array it belongs to, so the next face of
            // that kind continues after it.
            if (face.emissive()) {
                lo = o;
            } else {
                so = o;
            }
        }
        return new Cube(from, to, origin, rotation, inflate, faces, solid, lit);
    }

    private static Bone bone(JsonObject node, Map<String, JsonObject> groups, Map<String, Cube> cubes,
                             Map<String, Mesh> meshes) {
        // outliner nodes may be trimmed to { uuid, children } — the group def has name/origin
        JsonObject def = node;
        // A node without a name takes its name, origin and rotation from the group with the same
        // uuid; children are still read from the node itself.
        if (!node.has("name") && node.has("uuid") && groups.containsKey(node.get("uuid").getAsString())) {
            def = groups.get(node.get("uuid").getAsString());
        }
        Bone bone = new Bone(def.get("name").getAsString(),
                def.has("origin") ? vec(def, "origin") : new float[3],
                def.has("rotation") ? vec(def, "rotation") : new float[3]);
        if (node.has("children")) {
            for (JsonElement child : node.getAsJsonArray("children")) {
                if (child.isJsonPrimitive()) {
                    addElement(bone, child.getAsString(), cubes, meshes);
                } else {
                    // Nested groups recurse, so bone depth follows outliner depth.
                    bone.bones.add(bone(child.getAsJsonObject(), groups, cubes, meshes));
                }
            }
        }
        return bone;
    }

    /**
     * Reads the first three numbers of a JSON array field.
     */
    private static float[] vec(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static NativeImage decode(JsonObject tex) throws IOException {
        if (!tex.has("source")) {
            return null;
        }
        String source = tex.get("source").getAsString();
        int comma = source.indexOf(',');
        // Only data URIs are decoded; the text after the first comma is read as Base64 image
        // bytes. Anything else returns null, and load skips that texture.
        if (!source.startsWith("data:") || comma < 0) {
            return null;
        }
        return NativeImage.read(Base64.getDecoder().decode(source.substring(comma + 1)));
    }

    private static boolean isLit(NativeImage glow, float u, float v) {
        if (glow == null) {
            return false;
        }
        // Truncates the UV to a pixel and clamps it into the image, so a centre at or past an edge
        // reads the edge pixel.
        int x = Math.min(glow.getWidth() - 1, Math.max(0, (int) u));
        int y = Math.min(glow.getHeight() - 1, Math.max(0, (int) v));
        return (glow.getPixel(x, y) >>> 24) > 8; // alpha above 8 counts as lit
    }
}
