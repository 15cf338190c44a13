// Stand-in for the host game's class net.minecraft.client.multiplayer.ClientAdvancements: only the members the mod calls, written from its callers.
// The server sends none here, so the tree starts empty; the host may add to it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;

public class ClientAdvancements {
    private final Tree tree = new Tree();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public Tree tree() {
        return tree;
    }

    public Map<AdvancementHolder, AdvancementProgress> progress() {
        return progress;
    }

    /** The advancement tree: its root nodes. */
    public static class Tree {
        private final List<AdvancementNode> roots = new ArrayList<>();

        public List<AdvancementNode> roots() {
            return roots;
        }
    }
}
