// Stand-in for the game's DoubleBlockHalf (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
}
