// Stand-in for the game's ParticleOptions (not available here): only what this project calls.
package net.minecraft.core.particles;

/** What a particle is made with: its kind and any extra data. */
public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
