// Stand-in for the game's AbstractArrow (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

public class AbstractArrow extends Projectile {
    public enum Pickup {
    }
}
