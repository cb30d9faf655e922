// Stand-in for the game's ParticleOptions (not available here): only what this project calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
