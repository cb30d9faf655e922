// Stand-in for the game's BlockHitResult (not available here): only what this project calls.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
