// Stand-in for the host game's class net.minecraft.advancements.AdvancementProgress: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Which criteria of an advancement are done. */
public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        // Criteria that the new requirements no longer name are kept here, while the game's update
        // drops them.
        for (List<String> group : requirements.requirements())
            for (String name : group)
                criteria.computeIfAbsent(name, n -> new CriterionProgress());
    }

    public CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    public boolean grantProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || c.isDone())
            return false;
        c.grant();
        return true;
    }

    private int groupsDone() {
        int n = 0;
        for (List<String> group : requirements.requirements())
            for (String name : group) {
                CriterionProgress c = criteria.get(name);
                if (c != null && c.isDone()) {
                    n++;
                    break;
                }
            }
        return n;
    }

    public boolean isDone() {
        return requirements.size() > 0 && groupsDone() == requirements.size();
    }

    public boolean hasProgress() {
        return criteria.values().stream().anyMatch(CriterionProgress::isDone);
    }

    public float getPercent() {
        return requirements.size() == 0 ? 0.0F : (float) groupsDone() / requirements.size();
    }

    /** "done/total" for advancements of more than one group that have begun, else null. */
    public Component getProgressText() {
        int total = requirements.size();
        if (total <= 1)
            return null;
        int done = groupsDone();
        // Null while no group is done, while the game's method gives 0/total as soon as there is
        // more than one group.
        return done == 0 ? null : Component.literal(done + "/" + total);
    }
}
