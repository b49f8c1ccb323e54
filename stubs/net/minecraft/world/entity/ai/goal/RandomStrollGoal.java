// Stand-in for Minecraft's RandomStrollGoal (the game is not available here): now and then walks to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_;
    protected double f_25727_;
    protected double f_25728_;
    protected final double f_25729_;
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.f_25725_ = mob;
        this.f_25729_ = speedModifier;
        this.f_25730_ = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (f_25725_.m_217043_().m_188503_(f_25730_) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        f_25726_ = pos.f_82479_;
        f_25727_ = pos.f_82480_;
        f_25728_ = pos.f_82481_;
        return true;
    }

    /** A random spot up to 10 blocks away across the ground the mob stands on. */
    @Nullable
    protected Vec3 m_7037_() {
        // Never returns null here; vanilla picks a reachable land spot up to 10 blocks across and
        // 7 up or down, and returns null when none is found.
        double x = f_25725_.m_20185_() + f_25725_.m_217043_().m_188503_(21) - 10;
        double z = f_25725_.m_20189_() + f_25725_.m_217043_().m_188503_(21) - 10;
        return new Vec3(Math.floor(x) + 0.5, f_25725_.m_20186_(), Math.floor(z) + 0.5);
    }

    @Override
    public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, f_25729_); }

    @Override
    public void m_8041_() { f_25725_.m_21573_().m_26573_(); }
}
