// Stand-in for the game's ThrownTrident (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

public class ThrownTrident extends AbstractArrow {
}
