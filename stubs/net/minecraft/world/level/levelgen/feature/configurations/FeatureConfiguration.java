// Stand-in for Minecraft's FeatureConfiguration (the game is not available here): a feature's settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
