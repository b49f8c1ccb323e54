// Stand-in for Minecraft's HitResult (the game is not available here): where a ray hit and what kind of thing.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    public abstract Type m_6662_();

    public Vec3 m_82450_() {
        return f_82445_;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
