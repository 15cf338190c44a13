// Stand-in for the host game's class net.minecraft.client.KeyMapping: only the members the mod calls, written from its callers.
// The host keeps every mapping in a list; the start looks one up by name and presses, holds or releases it.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<String, Integer> SAVED = new HashMap<>();
    /** The key code of a mapping without a key. */
    private static final int UNBOUND = -1;

    private final String name;
    private final Category category;
    private final boolean mouse;
    private final int defaultKey;
    private int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this(name, key, category, false);
    }

    private KeyMapping(String name, int key, Category category, boolean mouse) {
        this.name = name;
        this.category = category;
        this.mouse = mouse;
        this.defaultKey = key;
        this.key = SAVED.getOrDefault(name, key);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Host side: a mapping of the game's own options. */
    static KeyMapping vanilla(String name, int key, boolean mouse) {
        KeyMapping existing = get(name);
        return existing != null ? existing : new KeyMapping(name, key, Category.GAMEPLAY, mouse);
    }

    /** Host side: a key saved in options.txt, applied to the mapping of that name now or when it is made. */
    static void loadSaved(String name, int code) {
        SAVED.put(name, code);
        KeyMapping k = get(name);
        if (k != null) k.key = code;
    }

    /** Host side: every mapping, in the order they were made. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
        }
    }

    /** Host side: the mapping of that name, or null. */
    public static KeyMapping get(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** Host side: one press, counted for consumeClick(). */
    public void click() {
        clickCount++;
    }

    /** Host side: holds the key down or lets it go; going down counts as a press. */
    public void setDown(boolean down) {
        // Going down counts a press here, while the game's setDown only sets the state and counts
        // presses in its static click.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUnbound() {
        return key == UNBOUND;
    }

    public boolean matches(KeyEvent event) {
        return !mouse && key != UNBOUND && event.key() == key;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** Host side: the bound key code (SDL scancode, or mouse button for mouse mappings). */
    public int getKeyCode() {
        return key;
    }

    public void setKeyCode(int key) {
        this.key = key;
    }

    public int getDefaultKeyCode() {
        return defaultKey;
    }

    public String saveString() {
        if (key == UNBOUND) return "key.keyboard.unknown";
        // The name is built from the display name, so mouse buttons give key.mouse.left.button or
        // key.mouse.button.4, where the game writes key.mouse.left or key.mouse.4.
        return (mouse ? "key.mouse." : "key.keyboard.") + keyName().toLowerCase().replace(' ', '.');
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName());
    }

    private String keyName() {
        if (key == UNBOUND) return "Not Bound";
        if (mouse) {
            return switch (key) {
                case 1 -> "Left Button";
                case 2 -> "Middle Button";
                case 3 -> "Right Button";
                default -> "Button " + key;
            };
        }
        if (key >= 4 && key <= 29) return String.valueOf((char) ('A' + key - 4));
        if (key >= 30 && key <= 38) return String.valueOf((char) ('1' + key - 30));
        if (key == 39) return "0";
        if (key >= 58 && key <= 69) return "F" + (key - 57);
        return switch (key) {
            case 40 -> "Enter";
            case 41 -> "Escape";
            case 42 -> "Backspace";
            case 43 -> "Tab";
            case 44 -> "Space";
            case 224 -> "Left Control";
            case 225 -> "Left Shift";
            case 226 -> "Left Alt";
            case 228 -> "Right Control";
            case 229 -> "Right Shift";
            case 230 -> "Right Alt";
            default -> "Key " + key;
        };
    }

    @Override
    public String toString() {
        return name;
    }

    public record Category(Identifier id) {
        private static final Map<Identifier, Category> CATEGORIES = new LinkedHashMap<>();
        static final Category GAMEPLAY = register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

        public static Category register(Identifier id) {
            synchronized (CATEGORIES) {
                return CATEGORIES.computeIfAbsent(id, Category::new);
            }
        }
    }
}
