// Stand-in for the game's Blocks (not available here): only what this project calls.
package net.minecraft.world.level.block;

public class Blocks {
}
