// Stand-in for the game's DoublePlantBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

public class DoublePlantBlock extends Block {
}
