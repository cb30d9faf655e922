// Stand-in for the game's Frog (not available here): only what this project calls.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.PathfinderMob;

public class Frog extends PathfinderMob {
}
