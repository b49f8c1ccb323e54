// Stand-in for Minecraft's SimpleParticleType (the game is not available here): a particle kind without settings.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }
}
