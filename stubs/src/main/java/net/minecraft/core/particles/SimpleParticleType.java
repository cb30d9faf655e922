// Stand-in for the game's SimpleParticleType (not available here): only what this project calls.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
