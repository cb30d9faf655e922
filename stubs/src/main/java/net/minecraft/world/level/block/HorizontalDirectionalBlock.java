// Stand-in for the game's HorizontalDirectionalBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A block facing one of the four horizontal directions (north by default). */
public class HorizontalDirectionalBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_54117_ = DirectionProperty.m_61549_("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public HorizontalDirectionalBlock() {
        property(f_54117_, Direction.NORTH);
    }

    public HorizontalDirectionalBlock(ResourceLocation id) {
        super(id);
        property(f_54117_, Direction.NORTH);
    }
}
