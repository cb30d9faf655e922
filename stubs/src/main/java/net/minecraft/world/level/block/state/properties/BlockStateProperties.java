// Stand-in for the game's BlockStateProperties (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
