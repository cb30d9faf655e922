// Stand-in for the game's BlockStateProperties (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Shared block state properties. */
public class BlockStateProperties {
    /** FACING: any of the six directions */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61549_("facing", Direction.values());

    private BlockStateProperties() {
    }
}
