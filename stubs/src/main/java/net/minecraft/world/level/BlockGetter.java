// Stand-in for the game's BlockGetter (not available here): only what this project calls.
package net.minecraft.world.level;

public interface BlockGetter {
}
