// Stand-in for Minecraft's BossEvent (the game is not available here): a boss bar's name, progress, colour and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's BossEvent, this stub has no getters, so its stored name, progress, colour and
 * flags cannot be read back.
 */
public abstract class BossEvent {
    private final UUID id;
    private Component name;
    private float progress = 1.0F;
    private final BossBarColor color;
    private final BossBarOverlay overlay;
    private boolean darkenScreen;
    private boolean playBossMusic;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    /** setName. */
    public void m_6456_(Component name) {
        this.name = name;
    }

    /** setProgress. */
    public void m_142711_(float progress) {
        this.progress = progress;
    }

    /** setDarkenScreen. */
    public BossEvent m_7003_(boolean darken) {
        this.darkenScreen = darken;
        return this;
    }

    /** setPlayBossMusic. */
    public BossEvent m_7006_(boolean music) {
        this.playBossMusic = music;
        return this;
    }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
