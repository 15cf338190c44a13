// Stand-in for the host game's class net.minecraft.client.renderer.texture.TextureManager: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Keeps the registered textures by id; an unknown id gets an empty texture of its own. */
public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();
    private final Set<Identifier> registered = new HashSet<>();

    public void register(Identifier id, AbstractTexture texture) {
        registered.add(id);
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public AbstractTexture getTexture(Identifier id) {
        check(id);
        return byPath.computeIfAbsent(id, k -> new DynamicTexture(k::toString, 1, 1, true));
    }

    public void release(Identifier id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /** Host side: an id the mod never registered is a file the game loads from resources (reported when missing). */
    public void check(Identifier id) {
        if (!registered.contains(id)) ResourceManager.check(id, id.getPath());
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
