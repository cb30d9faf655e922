// Stand-in for the game's AbstractGolem (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class AbstractGolem extends PathfinderMob {
}
