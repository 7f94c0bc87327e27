// Stand-in for Minecraft 1.21.1 net.minecraft.core.particles.SimpleParticleType (not the real game): a particle with no options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
