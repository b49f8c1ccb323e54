// Stand-in for the Recruits mod's key bindings (the mod is not available here): the map-screen key.
package com.talhanation.recruits.init;

import net.minecraft.client.KeyMapping;

public final class ModShortcuts {
    public static KeyMapping MAP_SCREEN_KEY = new KeyMapping("key.recruits.map_screen", 77, "category.recruits");

    private ModShortcuts() {}
}
