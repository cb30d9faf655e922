// Stand-in for the game's SimpleParticleType (not available here): only what this project calls.
package net.minecraft.core.particles;

/** A particle kind without options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }
}
