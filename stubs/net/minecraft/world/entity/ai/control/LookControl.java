// Stand-in for Minecraft's LookControl (the game is not available here): turns the mob's head and body toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    private boolean lookAtRequested;
    private double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /**
     * maxYaw and maxPitch are ignored; vanilla turns the head by at most those degrees per tick,
     * while this stub's tick sets yaw and pitch at once.
     */
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    public void m_24946_(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtRequested = true;
    }

    public void m_8128_() {
        if (!lookAtRequested) return;
        lookAtRequested = false;
        double dx = wantedX - f_24937_.m_20185_(), dy = wantedY - f_24937_.m_20188_(), dz = wantedZ - f_24937_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-5 && Math.abs(dy) < 1.0E-5) return;
        f_24937_.f_20885_ = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        f_24937_.m_146926_((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
    }
}
