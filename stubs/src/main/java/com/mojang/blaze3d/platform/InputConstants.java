// Stand-in for the host game's class com.mojang.blaze3d.platform.InputConstants: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final java.util.Map<Integer, Key> keys = new java.util.HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints the type and code here, such as KEYSYM:-1; the game's Key returns its key
            // name instead.
            return type + ":" + value;
        }
    }
}
