// Stand-in for the game's BlockEntity (not available here): only what this project calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
