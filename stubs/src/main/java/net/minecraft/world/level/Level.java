// Stand-in for the game's Level (not available here): only what this project calls.
package net.minecraft.world.level;

public class Level implements LevelReader {
}
