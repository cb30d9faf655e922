// Stand-in for the game's Slime (not available here): only what this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Slime extends Mob implements Enemy {
}
