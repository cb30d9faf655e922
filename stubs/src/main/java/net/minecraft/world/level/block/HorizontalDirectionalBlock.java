// Stand-in for the game's HorizontalDirectionalBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

public class HorizontalDirectionalBlock extends Block {
}
