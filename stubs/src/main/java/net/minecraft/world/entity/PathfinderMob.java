// Stand-in for the game's PathfinderMob (not available here): only what this project calls.
package net.minecraft.world.entity;

public class PathfinderMob extends Mob {
}
