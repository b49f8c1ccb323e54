// Stand-in for Minecraft's DifficultyInstance (the game is not available here): the local difficulty at normal difficulty, rising with the world's age.
package net.minecraft.world;

public class DifficultyInstance {
    private static final float NORMAL = 2.0F;
    private final float effectiveDifficulty;

    public DifficultyInstance(long dayTime) {
        float age = Math.max(0.0F, Math.min(1.0F, (dayTime - 72000.0F) / 1440000.0F)) * 0.25F;
        float moon = Math.min(moonBrightness(dayTime) * 0.25F, age);
        this.effectiveDifficulty = NORMAL * (0.75F + age + moon);
    }

    private static float moonBrightness(long dayTime) {
        int phase = (int) (dayTime / 24000L % 8L + 8L) % 8;
        return new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[phase];
    }

}
