// Stand-in for the game's TamableAnimal (not available here): only what this project calls.
package net.minecraft.world.entity;

public class TamableAnimal extends PathfinderMob {
}
