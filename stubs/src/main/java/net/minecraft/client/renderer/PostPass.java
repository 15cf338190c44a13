// Stand-in for the host game's class net.minecraft.client.renderer.PostPass: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A pass of a post chain: each of its uniform blocks (from the post effect's JSON) is a buffer in std140 layout
 * (a float aligned to 4, a vec2 to 8, a vec3 or vec4 to 16), holding the JSON's values until they are written.
 */
public class PostPass {
    private final String name;
    private final JsonObject uniforms;
    private final Map<String, GpuBuffer> customUniforms = new HashMap<>();

    public PostPass(String name, JsonObject uniforms) {
        this.name = name;
        this.uniforms = uniforms;
        for (Map.Entry<String, JsonElement> block : uniforms.entrySet()) {
            JsonArray fields = block.getValue().getAsJsonArray();
            int[] at = layout(fields);
            GpuBuffer buffer = RenderSystem.getDevice().createBuffer(block::getKey, 0, at[fields.size()]);
            ByteBuffer data = buffer.map(false, true).data();
            for (int i = 0; i < fields.size(); i++) {
                JsonArray values = values(fields.get(i));
                // Every value is written as a float and the field's type is never read, so an int
                // field gets float bits in this stub, unlike the game, which writes int uniforms
                // as ints.
                for (int j = 0; j < values.size(); j++) data.putFloat(at[i] + 4 * j, values.get(j).getAsFloat());
            }
            customUniforms.put(block.getKey(), buffer);
        }
    }

    public String name() {
        return name;
    }

    /** A field's value as a list of floats (one for a float). */
    private static JsonArray values(JsonElement field) {
        JsonElement value = field.getAsJsonObject().get("value");
        if (value.isJsonArray()) return value.getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(value);
        return one;
    }

    /** The std140 offsets of a block's fields, then the block's size. */
    private static int[] layout(JsonArray fields) {
        int[] at = new int[fields.size() + 1];
        int end = 0;
        for (int i = 0; i < fields.size(); i++) {
            int n = values(fields.get(i)).size();
            int align = n == 1 ? 4 : n == 2 ? 8 : 16;
            at[i] = (end + align - 1) / align * align;
            end = at[i] + 4 * n;
        }
        at[fields.size()] = (end + 15) / 16 * 16;
        return at;
    }

    /** Host side: each uniform block with the values its buffer holds now, as " BLOCK NAME V NAME V1,V2". */
    public String describe() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, JsonElement> block : uniforms.entrySet()) {
            JsonArray fields = block.getValue().getAsJsonArray();
            int[] at = layout(fields);
            ByteBuffer data = customUniforms.get(block.getKey()).map(true, false).data();
            out.append(' ').append(block.getKey());
            for (int i = 0; i < fields.size(); i++) {
                out.append(' ').append(fields.get(i).getAsJsonObject().get("name").getAsString()).append(' ');
                for (int j = 0; j < values(fields.get(i)).size(); j++)
                    out.append(j > 0 ? "," : "").append(data.getFloat(at[i] + 4 * j));
            }
        }
        return out.toString();
    }
}
