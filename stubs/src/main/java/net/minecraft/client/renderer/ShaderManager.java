// Stand-in for the host game's class net.minecraft.client.renderer.ShaderManager: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/** Post chains made from post_effect/<path>.json of the id's namespace, each made once; no shaders are compiled. */
public class ShaderManager {
    private final Map<Identifier, PostChain> chains = new HashMap<>();

    public @Nullable PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        PostChain chain = chains.get(id);
        String path = "post_effect/" + id.getPath() + ".json";
        // The targets argument is only stored in the chain and never checked against the targets
        // the effect names, unlike the game, which gives null when they do not fit.
        if (chain != null || !ResourceManager.check(id, path)) return chain;
        List<PostPass> passes = new ArrayList<>();
        for (JsonElement p : ResourceManager.json(id.getNamespace(), path).getAsJsonArray("passes")) {
            JsonObject pass = p.getAsJsonObject();
            passes.add(new PostPass(pass.get("fragment_shader").getAsString(),
                    pass.has("uniforms") ? pass.getAsJsonObject("uniforms") : new JsonObject()));
        }
        chains.put(id, chain = new PostChain(passes, externalTargets));
        return chain;
    }
}
