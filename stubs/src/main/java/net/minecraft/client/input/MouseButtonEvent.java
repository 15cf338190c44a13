// Stand-in for the host game's record net.minecraft.client.input.MouseButtonEvent: only the members the mod calls, written from its callers.
package net.minecraft.client.input;

/** A mouse button at a GUI position: button 1 = left, 2 = middle, 3 = right. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
    public static final int LEFT = 1;
    public static final int MIDDLE = 2;
    public static final int RIGHT = 3;
}
