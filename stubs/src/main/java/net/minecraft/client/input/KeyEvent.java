// Stand-in for the host game's record net.minecraft.client.input.KeyEvent: only the members the mod calls, written from its callers.
package net.minecraft.client.input;

/** A key press or release: {@code key} is an SDL scancode (41 = Escape, 40 = Enter). */
public record KeyEvent(int key, int modifiers) implements InputWithModifiers {
    public static final int ESCAPE = 41;

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
