// Stand-in for Minecraft's SoundManager (the game is not available here): playing is a no-op.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
    }
}
