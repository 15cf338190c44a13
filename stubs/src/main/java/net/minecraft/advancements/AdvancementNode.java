// Stand-in for the host game's class net.minecraft.advancements.AdvancementNode: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;

/** An advancement in the tree with its parent and children. */
public final class AdvancementNode {
    private final AdvancementHolder holder;
    private final AdvancementNode parent;
    private final List<AdvancementNode> children = new ArrayList<>();

    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
        // The child joins its parent's children here, while the game's node is added to its parent
        // by a separate addChild call from the tree.
        if (parent != null)
            parent.children.add(this);
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public Advancement advancement() {
        return holder.value();
    }

    public AdvancementNode parent() {
        return parent;
    }

    public Iterable<AdvancementNode> children() {
        return children;
    }

    public AdvancementNode root() {
        AdvancementNode n = this;
        while (n.parent != null)
            n = n.parent;
        return n;
    }
}
