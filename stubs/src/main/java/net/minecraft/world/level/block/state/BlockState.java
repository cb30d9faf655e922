// Stand-in for the game's BlockState (not available here): only what this project calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
