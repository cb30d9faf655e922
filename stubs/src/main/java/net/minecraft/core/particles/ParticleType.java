// Stand-in for the game's ParticleType (not available here): only what this project calls.
package net.minecraft.core.particles;

/** A kind of particle; T is the options type its particles take. */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    /** overrideLimiter: drawn even past the particle limit (drawing is not done here) */
    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }
}
