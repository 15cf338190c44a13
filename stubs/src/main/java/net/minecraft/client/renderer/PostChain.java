// Stand-in for the host game's class net.minecraft.client.renderer.PostChain: only the members the mod calls, written from its callers.
package net.minecraft.client.renderer;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class PostChain {
    private final List<PostPass> passes;
    private final Set<Identifier> externalTargets;

    public PostChain(List<PostPass> passes, Set<Identifier> externalTargets) {
        this.passes = passes;
        this.externalTargets = externalTargets;
    }

    /** Host side: the uniform blocks of its passes with the values they hold now. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        for (PostPass pass : passes) out.append(pass.describe());
        return out.toString();
    }
}
