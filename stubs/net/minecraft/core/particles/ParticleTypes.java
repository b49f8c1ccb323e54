// Stand-in for Minecraft's ParticleTypes (the game is not available here): the particle kinds the mod names (drawing is a no-op).
package net.minecraft.core.particles;

/**
 * Each field is a bare unregistered object, while the game registers every particle type under a
 * name.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123745_ = new SimpleParticleType();
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    public static final SimpleParticleType f_123771_ = new SimpleParticleType();
    public static final SimpleParticleType f_123809_ = new SimpleParticleType();
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
    public static final SimpleParticleType f_175827_ = new SimpleParticleType();
    public static final SimpleParticleType f_175828_ = new SimpleParticleType();

    private ParticleTypes() {}
}
