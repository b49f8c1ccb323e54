// Stand-in for Minecraft's RangedBowAttackGoal (the game is not available here): a bow holder closes to range and shoots its target every attack interval.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_5448_() != null && mob.m_5448_().m_6084_() && m_25803_();
    }

    protected boolean m_25803_() {
        return mob.m_21205_().m_41720_() instanceof BowItem || mob.m_21206_().m_41720_() instanceof BowItem;
    }

    @Override
    public boolean m_8045_() {
        return (m_8036_() || !mob.m_21573_().m_26571_()) && m_25803_();
    }

    @Override
    public void m_8056_() {
        attackTime = -1;
        seeTime = 0;
    }

    @Override
    public void m_8041_() {
        seeTime = 0;
        attackTime = -1;
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        double distanceSq = mob.m_20280_(target);
        boolean seen = mob.m_21574_().m_148306_(target);
        seeTime = seen ? seeTime + 1 : 0;
        // Only stops or follows here, while Minecraft's goal also strafes around a target it has
        // in range.
        if (distanceSq <= attackRadiusSqr && seeTime >= 20) mob.m_21573_().m_26573_();
        else mob.m_21573_().m_5624_(target, speedModifier);
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--attackTime <= 0 && seen && distanceSq <= attackRadiusSqr) {
            if (attackTime > -20) {
                // Shoots at once with power 1, where Minecraft first draws the bow and takes the
                // power from the draw time.
                mob.m_6504_(target, 1.0F);
                attackTime = attackIntervalMin;
            }
        }
        if (attackTime < -20) attackTime = 0;
    }
}
