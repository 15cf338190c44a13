// Stand-in for the host game's class net.minecraft.advancements.Advancement: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display, AdvancementRequirements requirements) {
}
