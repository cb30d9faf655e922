// Stand-in for the game's Projectile (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
}
