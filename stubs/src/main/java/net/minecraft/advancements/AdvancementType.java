// Stand-in for the host game's class net.minecraft.advancements.AdvancementType: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL
}
