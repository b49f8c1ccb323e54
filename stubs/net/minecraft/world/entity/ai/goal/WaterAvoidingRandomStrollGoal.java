// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (the game is not available here): a random stroll that never picks a spot in water.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        Vec3 pos = super.m_7037_();
        if (pos == null) return null;
        BlockPos block = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        return f_25725_.m_9236_().m_6425_(block).m_76178_() ? pos : null;
    }
}
