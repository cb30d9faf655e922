// Stand-in for the caves mod's ACParticleRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

public class ACParticleRegistry {
}
