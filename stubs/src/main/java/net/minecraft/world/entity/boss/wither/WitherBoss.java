// Stand-in for the game's WitherBoss (not available here): only what this project calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public class WitherBoss extends Mob implements Enemy {
}
