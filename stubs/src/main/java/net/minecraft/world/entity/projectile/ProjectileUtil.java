// Stand-in for the game's ProjectileUtil (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
