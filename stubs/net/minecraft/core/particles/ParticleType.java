// Stand-in for Minecraft's ParticleType (the game is not available here): a kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
