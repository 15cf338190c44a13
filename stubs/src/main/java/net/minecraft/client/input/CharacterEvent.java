// Stand-in for the host game's record net.minecraft.client.input.CharacterEvent: typed text for the focused widget, written for the host's input path.
package net.minecraft.client.input;

/** One typed character (a Unicode code point). */
public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
