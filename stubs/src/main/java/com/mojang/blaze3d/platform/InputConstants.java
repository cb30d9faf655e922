// Stand-in for the game's InputConstants (not available here): only what this project calls.
package com.mojang.blaze3d.platform;

import java.util.Objects;

public class InputConstants {
    /** The kind of input a key code belongs to. */
    public enum Type {
        KEYSYM,
        MOUSE;

        /** getOrCreate: the key of this kind with the given code. */
        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }

    /** One physical input: a kind and a code (a GLFW key or mouse button). */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key other && other.type == type && other.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
