// Stand-in for Minecraft's InputConstants (the game is not available here): input keys by type and code.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }
    }
}
