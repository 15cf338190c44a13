// Stand-in for the host game's class net.minecraft.client.renderer.texture.TextureManager: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Keeps the registered textures by id; an unknown id gets an empty texture of its own. */
public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public AbstractTexture getTexture(Identifier id) {
        return byPath.computeIfAbsent(id, k -> new DynamicTexture(k::toString, 1, 1, true));
    }

    public void release(Identifier id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /** Host side: whether a texture is registered under the id. */
    public boolean has(Identifier id) {
        return byPath.containsKey(id);
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
