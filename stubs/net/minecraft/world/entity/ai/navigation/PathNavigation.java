// Stand-in for Minecraft's PathNavigation (the game is not available here): walks the mob in a straight line toward its destination at its movement speed.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    @Nullable
    private Vec3 destination;
    protected double f_26497_;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.f_26497_ = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public boolean m_26571_() { return destination == null; }

    public void m_26573_() { destination = null; }

    /** Walking: sets the mob's horizontal motion to one step of at most its movement speed times the speed modifier (its movement step moves it by that, its vertical motion stays with gravity); from within half a block the last step lands on the destination and the next one stops it there. */
    public void m_7638_() {
        if (destination == null) return;
        double step = f_26494_.m_21133_(Attributes.f_22279_) * f_26497_;
        double dx = destination.f_82479_ - f_26494_.m_20185_();
        double dy = destination.f_82480_ - f_26494_.m_20186_();
        double dz = destination.f_82481_ - f_26494_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double fall = f_26494_.m_20184_().f_82480_;
        if (horizontal <= Math.max(step, 0.5) && Math.abs(dy) < 1.5) {
            f_26494_.m_20334_(dx, fall, dz);
            if (horizontal < 1.0E-3) destination = null;
            return;
        }
        double scale = Math.min(1.0, step / horizontal);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        f_26494_.m_146922_(yaw);
        f_26494_.f_20883_ = yaw;
        f_26494_.m_20334_(dx * scale, fall, dz * scale);
    }
}
