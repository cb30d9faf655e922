// Stand-in for the caves mod's DinosaurTransformParticle (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.client.particle.Particle;

public class DinosaurTransformParticle extends Particle {
}
