// Stand-in for the Recruits mod's key handler (the mod is not available here): its screens are not rebuilt, so keys do nothing.
package com.talhanation.recruits.client.events;

import net.minecraftforge.client.event.InputEvent;

public class KeyEvents {
    public void onKeyInput(InputEvent.Key event) {}
}
