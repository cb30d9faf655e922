// Stand-in for the game's BlockParticleOption (not available here): only what this project calls.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
