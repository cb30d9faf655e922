// Stand-in for the game's ThrownPotion (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

public class ThrownPotion extends Projectile {
}
