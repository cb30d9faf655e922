// Stand-in for the game's DoubleBlockHalf (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

/** Which half of a two-block plant a state is. */
public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
