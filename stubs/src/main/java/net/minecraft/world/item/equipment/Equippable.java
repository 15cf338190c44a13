// Stand-in for the host game's class net.minecraft.world.item.equipment.Equippable: only the members the mod calls, written from its callers.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Only slot and asset here; Minecraft's Equippable also holds the equip sound and further options.
 */
public record Equippable(EquipmentSlot slot, Optional<Identifier> assetId) {
}
