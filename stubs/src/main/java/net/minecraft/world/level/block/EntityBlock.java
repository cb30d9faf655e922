// Stand-in for the game's EntityBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps a block entity: the level makes one where the block is set. */
public interface EntityBlock {

    /** The game's newBlockEntity. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
