// Stand-in for Minecraft's RandomSource (the game is not available here): a seeded random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    Random random();

    default int m_188503_(int bound) {
        return random().nextInt(bound);
    }

    default boolean m_188499_() {
        return random().nextBoolean();
    }

    default float m_188501_() {
        return random().nextFloat();
    }

    default double m_188500_() {
        return random().nextDouble();
    }

    default long m_188505_() {
        return random().nextLong();
    }

    default double m_188583_() {
        return random().nextGaussian();
    }

    /** A random int in [min, max], both included. */
    default int m_216339_(int min, int max) {
        return min + m_188503_(max - min + 1);
    }

    record Simple(Random random) implements RandomSource {}
}
