// Stand-in for the game's ParticleEngine (not available here): only what this project calls.
package net.minecraft.client.particle;

public class ParticleEngine {
}
