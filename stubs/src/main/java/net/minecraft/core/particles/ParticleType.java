// Stand-in for the game's ParticleType (not available here): only what this project calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** A kind of particle; T is the options type its particles take. */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private ResourceLocation id;

    /** overrideLimiter: drawn even past the particle limit (drawing is not done here) */
    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** Sets the type's registry id (used for printing). */
    public ParticleType<T> id(ResourceLocation id) {
        this.id = id;
        return this;
    }

    @Override
    public String toString() {
        return id != null ? id.toString() : "particle";
    }
}
