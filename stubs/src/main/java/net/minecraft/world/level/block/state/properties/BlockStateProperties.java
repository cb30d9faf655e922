// Stand-in for the game's BlockStateProperties (not available here): only what this project calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Shared block state properties. */
public class BlockStateProperties {
    /** FACING: any of the six directions */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61549_("facing", Direction.values());
    /** LEVEL: a fluid block's level, 0 to 15 (see BlockState.getFluidState; the project names it nowhere) */
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);

    private BlockStateProperties() {
    }
}
