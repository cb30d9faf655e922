// Stand-in for Citadel's ICustomCollisions (not available here): only what this project calls.
package com.github.alexthe666.citadel.server.entity.collision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An entity that may move through some blocks, and decides whether its riders sit.
 */
public interface ICustomCollisions {
    /** Whether the entity may pass through the block at pos. */
    boolean canPassThrough(BlockPos pos, BlockState state, VoxelShape shape);

    /** Whether riders of this entity take the sitting pose. */
    boolean shouldRiderSit();
}
