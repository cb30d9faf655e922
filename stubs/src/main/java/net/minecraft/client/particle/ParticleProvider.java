// Stand-in for the game's ParticleProvider (not available here): only what this project calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

/** Makes the particle of one particle type. */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    /** createParticle; may return null when none is made. */
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd);
}
