// Stand-in for Minecraft's Mth (the game is not available here): the maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp(int). */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float). */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double). */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** sin. */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    /** floor. */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** wrapDegrees: into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** lerp. */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** nextInt: a random int in [min, max]. */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_216339_(min, max);
    }
}
