// Stand-in for the host game's class net.minecraft.world.item.component.AttackRange: only the members the mod calls, written from its callers.
package net.minecraft.world.item.component;

/** The reach of an attack, in blocks from the eye. */
public record AttackRange(float minRange, float maxRange) {
}
