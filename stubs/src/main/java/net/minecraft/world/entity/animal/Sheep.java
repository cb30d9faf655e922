// Stand-in for the game's Sheep (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class Sheep extends PathfinderMob {
}
