// Stand-in for Minecraft 1.21.1 net.minecraft.core.particles.ParticleTypes (not the real game): the particle kinds the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType ENCHANT = new SimpleParticleType();

    private ParticleTypes() {
    }
}
