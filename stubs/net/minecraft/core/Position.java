// Stand-in for Minecraft's Position (the game is not available here): a point in the world.
package net.minecraft.core;

public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
