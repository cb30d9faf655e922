// Stand-in for the game's AABB (not available here): only what this project calls.
package net.minecraft.world.phys;

public class AABB {
}
