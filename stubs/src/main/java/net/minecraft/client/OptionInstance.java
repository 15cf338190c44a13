// Stand-in for the host game's class net.minecraft.client.OptionInstance: only the members the mod calls, written from its callers.
package net.minecraft.client;

import java.util.function.Function;

public class OptionInstance<T> {
    private final String key;
    private final T defaultValue;
    private final Function<String, T> parser;
    private T value;

    public OptionInstance(String key, T defaultValue, Function<String, T> parser) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.parser = parser;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Only null falls back to the default here, while Minecraft validates every value against
        // the option's allowed values.
        this.value = value == null ? defaultValue : value;
    }

    /** Host side: the name the option is saved under. */
    public String key() {
        return key;
    }

    /** Host side: reads a saved value back; an unreadable one keeps the current value. */
    void load(String text) {
        try {
            set(parser.apply(text));
        } catch (RuntimeException e) {
            // keeps the current value
        }
    }
}
