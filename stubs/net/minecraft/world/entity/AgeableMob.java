// Stand-in for Minecraft's AgeableMob (the game is not available here): a mob that is young while its age is below zero.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6162_() { return age < 0; }
}
