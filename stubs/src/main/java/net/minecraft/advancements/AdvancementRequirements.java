// Stand-in for the host game's class net.minecraft.advancements.AdvancementRequirements: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

import java.util.List;

/** Groups of criterion names: a group is met when any of its criteria is done, all groups must be met. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public int size() {
        return requirements.size();
    }
}
