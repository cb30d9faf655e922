// Stand-in for the game's DoublePlantBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A two-block-tall plant; each state is its lower or upper half (lower by default). No collision. */
public class DoublePlantBlock extends Block {
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    public DoublePlantBlock() {
        noCollision().replaceable().strength(0.0F, 0.0F);
        property(f_52858_, DoubleBlockHalf.LOWER);
    }

    public DoublePlantBlock(ResourceLocation id) {
        this();
        id(id);
    }
}
