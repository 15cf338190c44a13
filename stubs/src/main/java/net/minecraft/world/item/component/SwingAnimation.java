// Stand-in for the host game's class net.minecraft.world.item.component.SwingAnimation: only the members the mod calls, written from its callers.
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
}
