// Stand-in for the game's Particle (not available here): only what this project calls.
package net.minecraft.client.particle;

public class Particle {
}
