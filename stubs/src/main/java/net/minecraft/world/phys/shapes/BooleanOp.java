// Stand-in for the game's BooleanOp (not available here): only what this project calls.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
}
