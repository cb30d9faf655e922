// Stand-in for the game's LevelReader (not available here): only what this project calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
