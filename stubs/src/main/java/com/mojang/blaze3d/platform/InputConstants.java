// Stand-in for the host's InputConstants: key kinds and key values, no input device.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    public static final int REPEAT = 2;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** getOrCreate */
        public Key m_84895_(int value) { return getOrCreate(value); }

        public Key getOrCreate(int value) {
            // Every name here is prefix, dot and number, so escape is key.keyboard.256 and UNKNOWN
            // key.keyboard.-1; the game registers word names such as key.keyboard.escape for known
            // keys.
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + v, this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }

        /** getType */
        public Type m_84868_() { return type; }
        /** getValue */
        public int m_84873_() { return value; }
        /** getName */
        public String m_84874_() { return name; }
        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        @Override public String toString() { return name; }
    }

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** isKeyDown(window, key): no device, so only keys the start holds down. */
    public static boolean m_84830_(long window, int key) {
        for (net.minecraft.client.KeyMapping m : net.minecraft.client.KeyMapping.ALL.values()) {
            if (m.getKey().m_84873_() == key && m.m_90857_()) return true;
        }
        return false;
    }
}
