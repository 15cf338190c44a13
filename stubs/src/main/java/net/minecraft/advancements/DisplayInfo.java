// Stand-in for the host game's class net.minecraft.advancements.DisplayInfo: only the members the mod calls, written from its callers.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public record DisplayInfo(ItemStackTemplate icon, Component title, Component description, AdvancementType type,
        boolean hidden) {
}
