// Stand-in for Minecraft's RangedAttackMob (the game is not available here): a mob that shoots at its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);
}
