// Stand-in for Minecraft's KeyMapping (the game is not available here): a named binding to a key, with a key map.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private InputConstants.Key key;
    private boolean isDown;

    /**
     * The category argument is dropped and the name only keys the registry in this stub; the
     * game's KeyMapping keeps both on the mapping.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.key = new InputConstants.Key(InputConstants.Type.KEYSYM, keyCode);
        ALL.put(name, this);
        MAP.put(key, this);
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == InputConstants.f_84822_.m_84873_()
                ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.put(mapping.key, mapping);
        }
    }
}
