// Stand-in for the host game's class net.minecraft.client.multiplayer.ClientAdvancements: only the members the mod calls, written from its callers.
// The tree starts empty; the start's "advancement" command is the server sending one.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

public class ClientAdvancements {
    private final Tree tree = new Tree();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public Tree tree() {
        return tree;
    }

    public Map<AdvancementHolder, AdvancementProgress> progress() {
        return progress;
    }

    /** Host side: the server sends an advancement (a tab of its own, one criterion, done or not); one of the same id is replaced. */
    public void add(Identifier id, Component title, boolean done) {
        AdvancementRequirements requirements = new AdvancementRequirements(List.of(List.of("done")));
        AdvancementHolder holder = new AdvancementHolder(id, new Advancement(Optional.empty(), Optional.of(new DisplayInfo(
                new ItemStackTemplate(Items.AIR), title, Component.empty(), AdvancementType.TASK, false)), requirements));
        tree.roots.removeIf(node -> node.holder().equals(holder));
        tree.roots.add(new AdvancementNode(holder, null));
        AdvancementProgress p = new AdvancementProgress();
        p.update(requirements);
        if (done) p.grantProgress("done");
        progress.put(holder, p);
    }

    /** The advancement tree: its root nodes. */
    public static class Tree {
        private final List<AdvancementNode> roots = new ArrayList<>();

        public List<AdvancementNode> roots() {
            return roots;
        }
    }
}
