// Stand-in for the host game's class net.minecraft.client.renderer.ShaderManager: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** No shaders are loaded here, so no post chain is available. */
public class ShaderManager {
    public @Nullable PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        net.minecraft.server.packs.resources.ResourceManager.check(id, "post_effect/" + id.getPath() + ".json");
        return null;
    }
}
