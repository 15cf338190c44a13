// Stand-in for the host game's class net.minecraft.world.item.enchantment.Enchantment: only the members the mod calls, written from its callers.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * This stub has only the description; Minecraft's record also holds the definition, exclusive set
 * and effects.
 */
public record Enchantment(Component description) {
}
