// Stand-in for Minecraft's MobEffectCategory (the game is not available here): good, bad or neutral effects.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
