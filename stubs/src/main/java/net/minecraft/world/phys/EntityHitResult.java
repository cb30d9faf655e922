// Stand-in for the game's EntityHitResult (not available here): only what this project calls.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
