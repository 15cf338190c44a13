// Stand-in for the host game's type net.minecraft.client.input.InputWithModifiers: only the members the mod calls, written from its callers.
package net.minecraft.client.input;

/** A key or mouse input with its modifier bits (SDL keymod bits: shift 0x3, ctrl 0xC0, alt 0x300). */
public interface InputWithModifiers {
    int SHIFT = 0x0003;
    int CONTROL = 0x00C0;
    int ALT = 0x0300;

    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & SHIFT) != 0;
    }

    default boolean hasControlDown() {
        return (modifiers() & CONTROL) != 0;
    }

    default boolean hasAltDown() {
        return (modifiers() & ALT) != 0;
    }

    /** Control as the shortcut key; the same as hasControlDown here. */
    default boolean hasControlDownWithQuirk() {
        // The game checks the Command key instead on macOS.
        return hasControlDown();
    }
}
