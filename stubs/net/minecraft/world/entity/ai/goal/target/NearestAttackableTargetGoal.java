// Stand-in for Minecraft's NearestAttackableTargetGoal (the game is not available here): targets the nearest entity of a kind that passes the conditions.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable
    protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.f_26048_ = targetType;
        // Used as given, where Minecraft halves it, rounding up, so the default 10 means one check
        // in 5.
        this.f_26049_ = randomInterval;
        m_7021_(EnumSet.of(Flag.TARGET));
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_()).m_26888_(selector);
        if (!mustSee) this.f_26051_.m_26893_();
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected AABB m_7255_(double distance) {
        return f_26135_.m_20191_().m_82377_(distance, 4.0, distance);
    }

    protected void m_26073_() {
        f_26051_.m_26883_(m_7623_());
        f_26050_ = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : f_26135_.m_9236_().m_6443_(f_26048_, m_7255_(m_7623_()), e -> true)) {
            if (!f_26051_.m_26885_(f_26135_, candidate)) continue;
            // Measured from the mob's feet, where Minecraft measures from its eyes.
            double d = f_26135_.m_20280_(candidate);
            if (d < best) {
                best = d;
                f_26050_ = candidate;
            }
        }
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
