// Stand-in for the game's ItemParticleOption (not available here): only what this project calls.
package net.minecraft.core.particles;

public class ItemParticleOption implements ParticleOptions {
}
