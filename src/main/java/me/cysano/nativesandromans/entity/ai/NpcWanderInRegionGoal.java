/*
 * The parent stroll goal supplies both the base start test and the candidate position. This
 * subclass places two extra conditions in front of that test and adjusts the position the parent
 * returns.
 */
package me.cysano.nativesandromans.entity.ai;

import javax.annotation.Nullable;

import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.phys.Vec3;

/**
 * Standard wandering but constrained to the NPC's region bounds.
 * Also respects hired state and stay-home state.
 */
public class NpcWanderInRegionGoal extends WaterAvoidingRandomStrollGoal {
    private final NpcEntity npc;

    public NpcWanderInRegionGoal(NpcEntity npc, double speed) {
        super(npc, speed);
        this.npc = npc;
    }

    @Override
    public boolean m_8036_() {
        // The checks short-circuit, so the parent's test is not evaluated while the NPC is hired
        // or should stay home.
        return !npc.isHired() && !npc.shouldStayHome() && super.m_8036_();
    }

    @Override
    @Nullable
    protected Vec3 m_7037_() {
        Vec3 pos = super.m_7037_();
        // A null from the parent passes through unchanged. Without region bounds the parent's
        // position is returned as is.
        if (pos != null && npc.hasRegionBounds()) {
            // Only x and z are clamped and y is kept. For example, x = 205.5 with a region of
            // 100..200 becomes 200.
            double clampedX = Math.max(npc.getRegionMinX(), Math.min(npc.getRegionMaxX(), pos.f_82479_));
            double clampedZ = Math.max(npc.getRegionMinZ(), Math.min(npc.getRegionMaxZ(), pos.f_82481_));
            return new Vec3(clampedX, pos.f_82480_, clampedZ);
        }
        return pos;
    }
}
