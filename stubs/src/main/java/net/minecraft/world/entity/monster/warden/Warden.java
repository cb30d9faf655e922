// Stand-in for the game's Warden (not available here): only what this project calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public class Warden extends Mob implements Enemy {
}
