// Stand-in for the game's ParticleTypes (not available here): only what this project calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
