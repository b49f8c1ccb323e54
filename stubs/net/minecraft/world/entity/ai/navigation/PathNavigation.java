// Stand-in for Minecraft's PathNavigation (the game is not available here): moves the mob in a straight line toward its destination at its movement speed.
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

    /** One step of at most the mob's movement speed times the speed modifier; arrives within half a block. */
    public void m_7638_() {
        if (destination == null) return;
        double step = f_26494_.m_21133_(Attributes.f_22279_) * f_26497_;
        double dx = destination.f_82479_ - f_26494_.m_20185_();
        double dy = destination.f_82480_ - f_26494_.m_20186_();
        double dz = destination.f_82481_ - f_26494_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal <= Math.max(step, 0.5) && Math.abs(dy) < 1.5) {
            f_26494_.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            destination = null;
            return;
        }
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double scale = Math.min(step, distance) / distance;
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        f_26494_.m_146922_(yaw);
        f_26494_.f_20883_ = yaw;
        f_26494_.m_6034_(f_26494_.m_20185_() + dx * scale, f_26494_.m_20186_() + dy * scale, f_26494_.m_20189_() + dz * scale);
    }
}
