// Stand-in for blaze3d's com.mojang.blaze3d.platform.InputConstants (the host is not served here).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_V = 86;

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key m_84895_(int value) {
            return map.computeIfAbsent(value, v -> new Key(name(this, v), this, v));
        }

        /**
         * Only letters, digits, space, left control and left shift get word names here. The
         * library registers names for many more keys, such as key.keyboard.escape, so those codes
         * differ here.
         */
        private static String name(Type type, int v) {
            if (type == MOUSE) return type.prefix + "." + (v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1));
            if (type == KEYSYM) {
                if (v >= 'A' && v <= 'Z' || v >= '0' && v <= '9') return type.prefix + "." + Character.toLowerCase((char) v);
                if (v == 32) return type.prefix + ".space";
                if (v == 341) return type.prefix + ".left.control";
                if (v == 340) return type.prefix + ".left.shift";
            }
            return type.prefix + "." + v;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String m_84874_() { return name; }

        @Override
        public String toString() { return name; }
    }
}
